/*
 * Tests two things the application does on start. A lock check stores its answer, which is read
 * through PreferenceUtil.isCacheLocked, and a pull fetches a notification spec that is shown as an
 * AlertDialog. startSettled polls until that dialog exists, so each test starts after both have
 * run. LockAsyncTask is also run directly. notificationRequests counts the spec requests
 * StandInServer recorded, which shows whether a pull really went out.
 */
package my.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import my.tin.activity.HomePageActivity;
import my.util.PreferenceUtil;
import net.ralronia.ffmpg.radio.activity.MediaPlayerActivity;
import standin.Host;
import standin.StandInServer;
import unnamed.PlaybackTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lock check that SGApplication.onCreate runs, and the pull notification it starts. */
@RunWith(RobolectricTestRunner.class)
public class SGApplicationLockTest {

	@BeforeClass
	public static void server() {
		// Started once for the class, before the application's start-up requests are checked.
		StandInServer.start();
	}

	private static SGApplication app() {
		return (SGApplication) RuntimeEnvironment.getApplication();
	}

	private static int notificationRequests() {
		int n = 0;
		for (String r : StandInServer.requests()) {
			// Only requests for this package's spec path are counted; every other recorded request
			// is ignored.
			n += r.startsWith("ralronia.net /notification/android/net.ralronia.ffmpg.radio/spec.json") ? 1 : 0;
		}
		return n;
	}

	/** Settles until the start's lock check has answered and its pull has shown the notification. */
	private static AlertDialog startSettled() {
		// Stops at the first dialog or after 50 rounds, so it can return null.
		for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Host.settle(200);
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void lockCheckAtStartStoresTheAnswerAndPullsTheNotification() {
		AlertDialog dialog = startSettled();
		assertFalse(PreferenceUtil.isCacheLocked(app()));
		assertEquals("New stations were added to the Local tab. Have a look!", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void lockCheckThatFailsLeavesTheStoredLockAsItWas() {
		startSettled();
		// Set to true first, so a failure that keeps the stored value is told apart from one that
		// writes false.
		PreferenceUtil.setCacheLocked(app(), true);
		// the lock server refuses a request without a package: no answer
		SGApplication.LockAsyncTask task = app().new LockAsyncTask();
		// The arguments are the lock domain, the package and the version.
		task.execute(app().getString(unnamed.R.string.lock_domain), "", "1.0");
		for (int i = 0; i < 50 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
			Host.settle(200);
		}
		// The refused check ends the task as cancelled, and the stored lock stays true.
		assertTrue(task.isCancelled());
		assertTrue(PreferenceUtil.isCacheLocked(app()));
	}

	@Test
	public void pullNotificationShowsTheNotificationOnceAndOkOpensItsLink() {
		AlertDialog dialog = startSettled();
		assertEquals("Show me", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(500);
		Intent browser = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://ralronia.net/app/net.ralronia.ffmpg.radio", browser.getDataString());

		// Counts taken before the second pull let the test see that a request went out but no new
		// dialog was shown.
		int shown = ShadowDialog.getShownDialogs().size();
		int asked = notificationRequests();
		app().pullNotification(app());
		for (int i = 0; i < 50 && notificationRequests() == asked; i++) {
			Host.settle(200);
		}
		// The extra settle gives a dialog time to appear, if one were going to.
		Host.settle(500);
		assertEquals(asked + 1, notificationRequests());
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void pullNotificationCancelClosesTheDialog() {
		AlertDialog dialog = startSettled();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.settle(500);
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void pullNotificationWhileLockedIsOnlyMarkedPending() {
		startSettled();
		PreferenceUtil.setCacheLocked(app(), true);
		int before = notificationRequests();
		// While locked, the pull sends no request and only sets mPendingPullNotification.
		app().pullNotification(app());
		Host.settle(1000);
		assertTrue(app().mPendingPullNotification);
		assertEquals(before, notificationRequests());
	}

	@Test
	public void lockAnswerAfterTheHomeScreenStillLetsAStationDialogPlay() {
		startSettled();
		// made while unlocked: the home screen lends its preplay banner to the station dialog
		HomePageActivity home = PlaybackTest.home(null);
		// the lock server answers "not allowed" (the stand-in's recorder app) after that
		SGApplication.LockAsyncTask task = app().new LockAsyncTask();
		task.execute(app().getString(unnamed.R.string.lock_domain), "net.ralronia.ffmpg.recorder", "1.0");
		// The answer arrives asynchronously, so the test polls until the stored lock turns true.
		for (int i = 0; i < 50 && !PreferenceUtil.isCacheLocked(app()); i++) {
			Host.settle(200);
		}
		assertTrue(PreferenceUtil.isCacheLocked(app()));
		// Takes the list on tab 5 and answers the first station's dialog with OK.
		ListView ranking = PlaybackTest.tab(home, 5);
		PlaybackTest.answerStationDialog(home, ranking, 0, AlertDialog.BUTTON_POSITIVE);
		// Playback still starts MediaPlayerActivity even though the lock is now set.
		assertEquals(MediaPlayerActivity.class.getName(), PlaybackTest.nextStartedActivity().getComponent().getClassName());
	}
}
