/*
 * Delivers push messages to the app's GCM services as started intents and checks what each
 * display_type produces. Type 1 posts a notification with id 1000, type 2 starts
 * PushDialogActivity whose OK opens the home screen, and type 4 opens the home screen directly. A
 * token-refresh test runs registration twice and compares the stored SNS subscription. The
 * scheduled-push tests instrument the library so the looper's clock decides when pushes show. The
 * generic await polls a Callable while Host.settle runs the host, because the services work on
 * their own threads.
 */
package common.awssnspush.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.amazonaws.services.sns.AmazonSNSClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystem;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import common.awssnspush.OnMessageReceivedListener;
import common.awssnspush.PushNotification;
import common.awssnspush.activity.PushDialogActivity;
import standin.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushServicesTest {
	/**
	 * The activity the app's launch is expected to open.
	 */
	private static final String HOME = "my.tin.activity.HomePageActivity";
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences push = app.getSharedPreferences("push", Context.MODE_PRIVATE);
	private final AtomicReference<Bundle> declined = new AtomicReference<>();
	/**
	 * Keeps the message it is handed and returns true. The last test then expects no notification
	 * for that message.
	 */
	private final OnMessageReceivedListener other = new OnMessageReceivedListener() {
		@Override
		public boolean onMessageReceived(String sender, Bundle message) {
			declined.set(message);
			return true;
		}
	};

	@After
	public void removeListener() {
		// PushNotification keeps message listeners statically, so other must be removed or it
		// would take messages in later tests.
		PushNotification.removeOnMessageReceivedListener(other);
	}

	@Test
	public void tokenRefreshRegistersAgainAndSubscribesTheNewEndpoint() throws Exception {
		// A first registration gives an endpoint to compare the refreshed one against.
		app.startService(GcmRegistrationIntentService.createRefreshIntent(app));
		// The endpoint is the registration's last write.
		final String oldEndpoint = await(new Callable<String>() {
			public String call() {
				return push.getString("snsEndpoint", null);
			}
		});
		// Play services drops the instance id, so the next token differs, and asks for a refresh.
		app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit().clear().commit();
		// Sends the InstanceID intent that Play services uses to ask for a token refresh.
		app.startService(new Intent("com.google.android.gms.iid.InstanceID").setClass(app, GcmInstanceIdListenerService.class));
		String endpoint = await(new Callable<String>() {
			public String call() {
				String e = push.getString("snsEndpoint", null);
				// Returns null until the stored endpoint changes, so await waits for the new
				// registration instead of seeing the old value.
				return oldEndpoint.equals(e) ? null : e;
			}
		});
		String topic = push.getString("snsSubscribeTopicArn", null);
		// SNS answers the existing subscription when the endpoint is already subscribed.
		assertEquals(new AmazonSNSClient(null).subscribe(topic, "application", endpoint).getSubscriptionArn(),
				push.getString("snsTopicSubscriptionArn", null));
	}

	@Test
	public void pushWithDisplayType1ShowsANotificationWithItsLinkAndBigPicture() throws Exception {
		// Started before the push so that the image request can be answered; the picture width of
		// 256 below comes from that answer.
		StandInServer.start();
		receive("display_type", "1", "title", "Radio news", "body", "New stations",
				"link_url", "http://radio.example/news", "push_image_url", "http://img.radio.example/push.png");
		Notification n = await(notification());

		assertEquals("Radio news", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("New stations", n.extras.getString(Notification.EXTRA_TEXT));
		// getSavedIntent reads the intent inside the PendingIntent, showing that a click opens
		// link_url with ACTION_VIEW.
		Intent click = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, click.getAction());
		assertEquals("http://radio.example/news", click.getDataString());
		assertEquals(256, ((Bitmap) n.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
	}

	@Test
	public void pushWithDisplayType2OpensTheDialogWhoseOkLaunchesTheApp() throws Exception {
		receive("display_type", "2", "title", "Radio news", "body", "New stations");
		// Type 2 starts PushDialogActivity with the message in its intent. The activity is then
		// built from that intent to inspect the dialog.
		Intent dialog = await(startedActivity());
		assertEquals(PushDialogActivity.class.getName(), dialog.getComponent().getClassName());

		PushDialogActivity activity = Robolectric.buildActivity(PushDialogActivity.class, dialog).setup().get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Radio news", shadowOf(alert).getTitle().toString());
		assertEquals("New stations", shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posted before the next started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(HOME, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aDialogPushWithoutATitleStillOpensTheDialog() throws Exception {
		receive("display_type", "2", "body", "No title");
		Intent dialog = await(startedActivity());
		assertEquals(PushDialogActivity.class.getName(), dialog.getComponent().getClassName());
		// Without a title, the body still reaches the activity as EXTRA_KEY_BODY.
		assertEquals("No title", dialog.getStringExtra(PushDialogActivity.EXTRA_KEY_BODY));
	}

	@Test
	public void pushWithDisplayType4LaunchesTheApp() throws Exception {
		receive("display_type", "4");
		assertEquals(HOME, await(startedActivity()).getComponent().getClassName());
	}

	/** The library reads the host's clock (instrumented), which the scheduler's looper advances. */
	@Test
	@Config(instrumentedPackages = "common.awssnspush")
	public void pushWithAFutureDisplayTimeIsShownWhenItsTaskRuns() throws Exception {
		// The shadow clock plus 120000 ms, cut to the minute, lies one to two minutes ahead. For
		// example, 10:00:30 gives "10:02", which is 90 seconds away.
		String later = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(new Date(ShadowSystem.currentTimeMillis() + 120000));
		receive("display_type", "1", "title", "Later", "body", "At its time", "displayTime", later);
		// Settling lets the service take the message and schedule it; nothing may show before its
		// time.
		Host.settle(1000);
		assertNull(notification().call());

		// Three minutes covers any display time up to two minutes ahead, so the scheduled task
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		assertEquals("Later", await(notification()).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	@Config(instrumentedPackages = "common.awssnspush")
	public void twoPushesForTheSameDisplayTimeAreBothShown() throws Exception {
		String later = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(new Date(ShadowSystem.currentTimeMillis() + 120000));
		receive("display_type", "1", "title", "Later", "body", "At its time", "displayTime", later);
		// A second message for the same minute; both must still act, the notification and the home
		// screen launch.
		receive("display_type", "4", "displayTime", later);
		Host.settle(1000);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		assertEquals("Later", await(notification()).extras.getString(Notification.EXTRA_TITLE));
		assertEquals(HOME, await(startedActivity()).getComponent().getClassName());
	}

	@Test
	public void pushWithTheAppNameFlagTakesALiteralApplicationLabel() throws Exception {
		// With labelRes cleared, Android takes the label from nonLocalizedLabel, so the title must
		// be that literal string.
		app.getApplicationInfo().labelRes = 0;
		app.getApplicationInfo().nonLocalizedLabel = "Radio";
		receive("display_type", "1", "display_app_name_flag", "1", "body", "New stations");
		assertEquals("Radio", await(notification()).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void pushTheDefaultListenerDeclinesReachesAnAddedListener() throws Exception {
		PushNotification.addOnMessageReceivedListener(other);
		// This message has no display_type. The default listener leaves it, and it reaches other.
		receive("message_id", "7", "body", "for the app");
		assertEquals("for the app", await(new Callable<Bundle>() {
			public Bundle call() {
				return declined.get();
			}
		}).getString("body"));
		// Since other took the message, no notification with id 1000 may exist.
		assertNull(notification().call());
	}

	/** Delivers a message as Play services does: a started intent to the app's GCM listener service. */
	private void receive(String... keysAndValues) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GcmMessageListenerService.class)
				.putExtra("from", "100000000001");
		for (int i = 0; i < keysAndValues.length; i += 2) {
			// Keys and values alternate, and each pair becomes a string extra.
			intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
		}
		app.startService(intent);
	}

	private Callable<Notification> notification() {
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return new Callable<Notification>() {
			public Notification call() {
				// All of these pushes are looked up by notification id 1000; null means none has
				// been posted yet.
				return shadowOf(nm).getNotification(1000);
			}
		};
	}

	private Callable<Intent> startedActivity() {
		return new Callable<Intent>() {
			public Intent call() {
				// getNextStartedActivity removes the intent it returns, so each call sees the next
				// start, or null.
				return shadowOf(app).getNextStartedActivity();
			}
		};
	}

	/** Runs the host until the value is there (services work on their own threads). */
	private static <T> T await(Callable<T> value) throws Exception {
		T v = null;
		// Up to 50 polls with settle(200) between them. It then fails with "nothing came" instead
		// of returning null.
		for (int i = 0; i < 50 && (v = value.call()) == null; i++) {
			Host.settle(200);
		}
		assertNotNull("nothing came", v);
		return v;
	}
}
