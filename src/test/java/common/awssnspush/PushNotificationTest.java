package common.awssnspush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import common.awssnspush.aws.AwsUtilFactory;
import common.awssnspush.util.DefaultOnRegistrationListener;
import common.awssnspush.util.GcmSupport;
import common.awssnspush.util.RegistrationUtil;
import common.awssnspush.util.SharedPreferencesUtil;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Intent> broadcasts = new ArrayList<>();
	private final List<String> calls = new ArrayList<>();
	private final OnRegistrationListener listener = new OnRegistrationListener() {
		@Override
		public void onRegistration(String token, String endpointArn) {
			calls.add(endpointArn);
		}

		@Override
		public void onRegistrationError(Exception e) {
			calls.add(e.getMessage());
		}
	};

	@After
	public void removeListener() {
		PushNotification.removeOnRegistrationListner(listener);
	}

	@Test
	@Config(qualifiers = "ja")
	public void registerForPushSubscribesTheDeviceLanguageTopicAndTellsTheApp() throws Exception {
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=store"));
		listenForRegistration();
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();

		PushNotification.register(home);
		awaitBroadcast();

		SharedPreferences push = app.getSharedPreferences("push", Context.MODE_PRIVATE);
		String token = push.getString("gcmToken", null);
		String endpoint = push.getString("snsEndpoint", null);
		assertTrue(token, token.startsWith("token-100000000001-"));
		assertEquals("arn:aws:sns:us-east-1:000000000000:radio-ja", push.getString("snsSubscribeTopicArn", null));
		assertEquals(PushNotification.ACTION_REGISTRATION, broadcasts.get(0).getAction());
		assertEquals(token, broadcasts.get(0).getStringExtra(PushNotification.EXTRA_GCM_TOKEN));
		assertEquals(endpoint, broadcasts.get(0).getStringExtra(PushNotification.EXTRA_SNS_ENDPOINT));
		assertEquals(endpoint, calls.get(0));
		GetEndpointAttributesRequest r = new GetEndpointAttributesRequest();
		r.setEndpointArn(endpoint);
		assertEquals("{\"referrer\":\"utm_source=store\"}",
				new AmazonSNSClient(null).getEndpointAttributes(r).getAttributes().get("CustomUserData"));
	}

	@Test
	@Config(qualifiers = "fr")
	public void anotherLanguageSubscribesTheFirstTopic() throws Exception {
		listenForRegistration();
		PushNotification.register(Robolectric.buildActivity(Activity.class).setup().get());
		awaitBroadcast();

		assertEquals("arn:aws:sns:us-east-1:000000000000:radio-en",
				app.getSharedPreferences("push", Context.MODE_PRIVATE).getString("snsSubscribeTopicArn", null));
	}

	@Test
	public void aFailedRegistrationSendsTheErrorBroadcastAndTellsTheListeners() throws Exception {
		listenForRegistration();
		GcmSupport unavailable = new GcmSupport() {
			@Override
			public String registerGcmToken() throws IOException {
				throw new IOException("SERVICE_NOT_AVAILABLE");
			}

			@Override
			public void scheduleMessage(String from, android.os.Bundle data, long displayTime) {
			}
		};
		new RegistrationUtil(new SharedPreferencesUtil(app), new DefaultOnRegistrationListener(app),
				AwsUtilFactory.createInstance(app), unavailable, new Handler(Looper.getMainLooper()),
				"arn:aws:sns:us-east-1:000000000000:radio-en").refreshToken();
		awaitBroadcast();

		assertEquals(PushNotification.ACTION_REGISTRATION_ERROR, broadcasts.get(0).getAction());
		assertTrue(broadcasts.get(0).getStringExtra(PushNotification.EXTRA_ERROR).contains("SERVICE_NOT_AVAILABLE"));
		assertEquals("SERVICE_NOT_AVAILABLE", calls.get(0));
		assertEquals(null, new SharedPreferencesUtil(app).getSnsEndpoint());
	}

	private void listenForRegistration() {
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		};
		IntentFilter filter = new IntentFilter(PushNotification.ACTION_REGISTRATION);
		filter.addAction(PushNotification.ACTION_REGISTRATION_ERROR);
		LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
		PushNotification.addOnRegistrationListener(listener);
	}

	private void awaitBroadcast() {
		for (int i = 0; i < 50 && broadcasts.isEmpty(); i++) {
			Host.settle(200);
		}
		assertNotNull("no registration broadcast", broadcasts.isEmpty() ? null : broadcasts.get(0));
	}
}
