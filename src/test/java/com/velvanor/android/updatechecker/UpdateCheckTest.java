/*
 * Exercises the update-check paths against the version specs served by StandInServer. The paths
 * are ApplicationSupport.checkForUpdate with its check interval, the verbose runner,
 * NoraAppUpdateChecker's download and installer intent, the UpdateChecker in the suck package,
 * version comparison in VersionInfoImpl, and UpdateChecker's size cap and timeout. The checks run
 * in the background, so dialogs are found through ShadowAlertDialog by polling. Button clicks lead
 * to started activities, which Robolectric records rather than launches.
 */
package com.velvanor.android.updatechecker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.velvanor.android.updatechecker.util.CheckIntervalUtil;
import com.velvanor.android.updatechecker.util.UpdateCheckerEasyRunner;
import com.velvanor.android.updatechecker.util.nora.FileDownloader;
import com.velvanor.android.updatechecker.util.nora.NoraAppUpdateChecker;
import com.velvanor.android.updatechecker.util.nora.SimpleFileDownloaderImpl;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;

import my.app.ApplicationSupport;
import standin.Host;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check through its runners against the stand-in's version spec (versionCode 2, the app has 1). */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	/**
	 * The app detail page that the update dialogs open when accepted.
	 */
	private static final String DETAIL = "http://ralronia.net/app/net.ralronia.ffmpg.radio";

	private Application app;
	private Activity activity;

	@BeforeClass
	public static void server() {
		StandInServer.start();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// the notification of the start's pull is taken as shown, so its dialog stays out of the way
		app.getSharedPreferences("PullNotification", 0).edit().putLong("sequence", 3).commit();
		// The settle lets the background work started with the application finish before the
		// activity and the test's own checks begin.
		Host.settle(3000);
		activity = Robolectric.setupActivity(Activity.class);
	}

	private static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Counts only requests to the /version/android/ path, so other requests do not change the
	 * number.
	 */
	private static int versionRequests() {
		int n = 0;
		for (String r : StandInServer.requests()) {
			n += r.startsWith("ralronia.net /version/android/") ? 1 : 0;
		}
		return n;
	}

	/** Settles until the latest dialog shows the text (background requests outlast a quiet looper). */
	private static AlertDialog dialogSaying(String text) {
		// Polls up to 50 times at 200 ms until the latest dialog's message equals the text. A
		// dialog showing other text does not end the wait.
		for (int i = 0; i < 50 && (latest() == null || !message(latest()).equals(text)); i++) {
			Host.settle(200);
		}
		assertEquals(text, message(latest()));
		return latest();
	}

	@Test
	public void checkForUpdateOffersTheNewerVersionAndKeepsTheInterval() {
		((ApplicationSupport) app).checkForUpdate(activity);
		// The spec's message for version 1.1 is shown because its versionCode 2 is above the app's
		// 1.
		AlertDialog dialog = dialogSaying("Version 1.1 is out: faster station search and a new Decades tab.");
		// The positive button opens the detail URI as the next started activity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(500);
		assertEquals(DETAIL, shadowOf(activity).getNextStartedActivity().getDataString());

		// Right after a check, shouldCheckNow is false.
		assertFalse(new CheckIntervalUtil(app).shouldCheckNow());
		// A second check inside the interval must send no version request, so the count stays
		// unchanged.
		int asked = versionRequests();
		((ApplicationSupport) app).checkForUpdate(activity);
		Host.settle(1000);
		assertEquals(asked, versionRequests());
	}

	@Test
	public void verboseRunnerSaysNoUpdateForAnEqualVersion() {
		// the recorder's spec has versionCode 1, the same as the app's
		UpdateCheckerEasyRunner.verboseRunner(activity, "net.ralronia.ffmpg.recorder", null).runIfNeeded();
		// For an equal version, the verbose runner still shows a dialog, saying that no update was
		// found.
		dialogSaying("No new update found.");
	}

	@Test
	public void noraCheckerDownloadsTheApkAndOpensTheInstaller() {
		// Nothing is awaited in between, so the three-second settles must cover the spec request
		// and then the download.
		new NoraAppUpdateChecker(null).checkForUpdate(activity, null, null, null, true);
		Host.settle(3000);
		// Accepting the offer starts the download, and the end of the download opens the
		// installer.
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(3000);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The APK is saved in the app's external Downloads folder, under a name made of the
		// package and -v2.
		File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "net.ralronia.ffmpg.radio-v2.apk");
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertEquals(22, apk.length());
	}

	@Test
	public void legacyUpdateCheckerAsksTheMetaDataUriAndOffersTheUpdate() {
		new com.velvanor.android.suck.UpdateChecker(activity).run();
		AlertDialog dialog = dialogSaying("Version 1.1 is available!");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(500);
		assertEquals(DETAIL, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void anOlderOrEqualVersionOffersNothing() throws Exception {
		UpdateCheckerRequestOptions options = new UpdateCheckerRequestOptions().packageId("p.q.r");
		VersionInfoImpl spec = new VersionInfoImpl(new org.json.JSONObject(
				"{\"package\":\"p.q.r\",\"versionName\":\"1.1\",\"versionCode\":2,\"detailUri\":\"http://q.p/\",\"message\":{}}"), options);
		// Only a current code below the spec's versionCode 2 makes an update available: 2 and 3
		// give false, and 1 gives true.
		spec.setCurrentVersionCode(2);
		assertFalse(spec.isUpdateAvailable());
		spec.setCurrentVersionCode(3);
		assertFalse(spec.isUpdateAvailable());
		spec.setCurrentVersionCode(1);
		assertTrue(spec.isUpdateAvailable());
	}

	@Test
	public void anAnswerOverTheSizeCapIsNoAnswer() throws Exception {
		final int[] error = {-1};
		// The delegate records 0 on success or the error code on failure. The array starts at -1
		// so the loops can tell that no answer has come yet.
		UpdateChecker checker = new UpdateChecker(app, new UpdateCheckerDelegate() {
			public void updateCheckerWillStart(UpdateChecker uc) { }
			public boolean updateCheckerShouldStartWithNetworkStatus(UpdateChecker uc, android.net.NetworkInfo info) { return true; }
			public void updateCheckerDidFinish(UpdateChecker uc, VersionInfo versionInfo) { error[0] = 0; }
			public void updateCheckerDidFinishWithError(UpdateChecker uc, int code) { error[0] = code; }
		}) {
			@Override
			public long maxJsonLength() {
				// Lowering maxJsonLength to 64 makes the server's longer spec exceed the cap, and
				// this is reported as ERROR_UNEXPECTED_RESPONSE.
				return 64; // the stand-in's spec is longer
			}
		};
		checker.run();
		for (int i = 0; i < 50 && error[0] < 0; i++) {
			Host.settle(200);
		}
		assertEquals(UpdateChecker.ERROR_UNEXPECTED_RESPONSE, error[0]);

		// a server that takes the connection but never answers ends the check within its timeout
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// The reset to -1 keeps the first run's answer from ending the second wait.
		error[0] = -1;
		// timeout(500) must end this check. The loop waits at most 25 rounds of 200 ms, and the
		// expected result is again ERROR_UNEXPECTED_RESPONSE.
		checker.run(new UpdateCheckerRequestOptions().uri(Uri.parse("http://127.0.0.1:" + silent.getLocalPort() + "/spec.json")).timeout(500));
		for (int i = 0; i < 25 && error[0] < 0; i++) {
			Host.settle(200);
		}
		// The socket is closed only after the answer, so the connection stays open and silent for
		// the whole timeout.
		silent.close();
		assertEquals(UpdateChecker.ERROR_UNEXPECTED_RESPONSE, error[0]);
	}

	@Test
	public void aDownloadTheServerRefusesEndsInTheErrorDialogNotTheInstaller() {
		// NullDelegate is extended to replace only the downloader, here with one that appends
		// .missing to the URI so the server refuses it.
		new NoraAppUpdateChecker(new NoraAppUpdateChecker.NullDelegate() {
			@Override
			public FileDownloader getFileDownloader(NoraAppUpdateChecker sender, Uri uri, VersionInfo versionInfo) {
				return new FileDownloader() {
					@Override
					public Cancellable download(Uri uri, OutputStream out, StateListener listener) {
						// a file the stand-in does not serve (404)
						return new SimpleFileDownloaderImpl().download(Uri.parse(uri + ".missing"), out, listener);
					}
				};
			}
		}).checkForUpdate(activity, null, null, null, true);
		Host.settle(3000);
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		dialogSaying("The update could not be downloaded.");
		// No installer intent follows a failed download.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}
