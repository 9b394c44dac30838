package my.app;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import my.util.PreferenceUtil;
import standin.Host;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lock check that SGApplication.onCreate runs, and the pull notification it starts (V1). */
@RunWith(RobolectricTestRunner.class)
public class SGApplicationLockTest {

	@BeforeClass
	public static void server() {
		StandInServer.start();
	}

	private static SGApplication app() {
		return (SGApplication) RuntimeEnvironment.getApplication();
	}

	private static int notificationRequests() {
		int n = 0;
		for (String r : StandInServer.requests()) {
			n += r.startsWith("ralronia.net /notification/android/net.ralronia.ffmpg.radio/spec.json") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void lockCheckAtStartStoresTheAnswerAndPullsTheNotification() {
		Host.settle(3000);
		assertFalse(PreferenceUtil.isCacheLocked(app()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New stations were added to the Local tab. Have a look!", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void lockCheckThatFailsLeavesTheStoredLockAsItWas() {
		Host.settle(3000);
		PreferenceUtil.setCacheLocked(app(), true);
		// the lock server refuses a request without a package: no answer
		app().new LockAsyncTask().execute(app().getString(unnamed.R.string.lock_domain), "", "1.0");
		Host.settle(3000);
		assertTrue(PreferenceUtil.isCacheLocked(app()));
	}

	@Test
	public void pullNotificationShowsTheNotificationOnceAndOkOpensItsLink() {
		Host.settle(3000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Show me", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(500);
		Intent browser = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://ralronia.net/app/net.ralronia.ffmpg.radio", browser.getDataString());

		int shown = ShadowDialog.getShownDialogs().size();
		app().pullNotification(app());
		Host.settle(3000);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void pullNotificationCancelClosesTheDialog() {
		Host.settle(3000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.settle(500);
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void pullNotificationWhileLockedIsOnlyMarkedPending() {
		Host.settle(3000);
		PreferenceUtil.setCacheLocked(app(), true);
		int before = notificationRequests();
		app().pullNotification(app());
		Host.settle(1000);
		assertTrue(app().mPendingPullNotification);
		assertEquals(before, notificationRequests());
	}
}
