/*
 * Drives two splash activities under Robolectric and checks what each does over time. The first
 * test starts the StandInServer and clears its recorded requests, then launches SplashActivity. It
 * follows the activity from its background image, through the recorded access-log, ad-list and
 * image requests and the Backflip AdPresentDialog, to tapping the close button and the GOTO intent
 * that opens the main screen. The second test launches StandardSplash twice. The first launch sets
 * a preference flag and opens the main activity after two seconds without a MoPub request; the
 * next asks MoPub for a splash ad before opening it. The waits from Host pace every step, so each
 * assertion depends on the order and length of the waits before it.
 */
package com.velvanor.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velvanor.android.app.splash.AbsStandardSplashActivity;
import com.velvanor.android.app.splash.ad.GenericSplashAdPresenter;
import com.velvanor.android.interstitialad.AdPresentDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

import standin.Host;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Host.idle;
import static standin.Host.tap;
import static standin.Host.waitFor;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void splashShowsImageLogsAccessPresentsBackflipThenGoesHome() {
		StandInServer.start();
		// Requests recorded by an earlier test would otherwise satisfy the anyMatch checks below
		// before this splash had made any.
		StandInServer.clearRequests();
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		SplashActivity splash = controller.get();
		// The first child of the content frame is the splash's own root view, and a non-null
		// background on it is the check that the image was applied.
		View root = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull("splash image from bg_img", root.getBackground());

		// Blocks until at least one image request is recorded; the three assertions below then
		// read one snapshot taken after settling, so they all see the same list.
		waitFor(() -> StandInServer.requests().stream().anyMatch(r -> r.startsWith("ads.example /img/")));
		Host.settle(500); // access log and the backflip list + image arrive
		List<String> requests = StandInServer.requests();
		assertTrue(requests.toString(), requests.contains("tracker.example /accesslog.php?site=backflip.net.ralronia.ffmpg.radio"));
		assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("ads.example /bfad/v1/get?")));
		assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("ads.example /img/")));

		idle(1100); // the backflip may show after 1 s
		// getLatestDialog returns the most recent dialog Robolectric recorded; it must be the
		// AdPresentDialog and still showing.
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad instanceof AdPresentDialog && ad.isShowing());
		// getNextStartedActivity removes the intent it returns, so null here means the main screen
		// was not started while the ad is up, and the later call sees only intents started after
		// this point.
		assertNull("no main screen while the ad shows", shadowOf(splash).getNextStartedActivity());

		idle(1500); // show animation, then the close button fades in
		// The cast path expects a container at index 0 of the dialog's content view, with the
		// close button at index 1; a change in that layout order breaks it.
		ImageView close = (ImageView) ((ViewGroup) ((AdPresentDialog) ad).getContentView().getChildAt(0)).getChildAt(1);
		assertEquals(View.VISIBLE, close.getVisibility());
		assertNotNull("close button drawn", close.getDrawable());
		// Closing the ad is what lets the splash continue, so the home intent and finishing are
		// checked only after the tap and a short idle.
		tap(close);
		idle(100);
		assertTrue(!ad.isShowing());
		Intent home = shadowOf(splash).getNextStartedActivity();
		// The main screen is reached through an action string, not an explicit class, so
		// resolveActivity against the manifest confirms that it maps to HomePageActivity.
		assertEquals("net.ralronia.ffmpg.radio.GOTO", home.getAction());
		assertEquals("my.tin.activity.HomePageActivity",
				splash.getPackageManager().resolveActivity(home, 0).activityInfo.name);
		assertTrue(splash.isFinishing());
	}

	/** The caller's part of AbsStandardSplashActivity: which activity is the main one. */
	public static class StandardSplash extends AbsStandardSplashActivity {
		@Override
		public Intent newIntentToStartMainActivity() {
			// An explicit class lets the test compare the started component's class name directly.
			return new Intent(this, my.tin.activity.HomePageActivity.class);
		}
	}

	@Test
	public void standardSplashUnlocksFeaturesAsksMoPubLaterThenStartsMain() {
		StandInServer.start();
		// first launch: features unlocked, no ad asked for, main activity after the 2 s timer
		StandardSplash first = Robolectric.buildActivity(StandardSplash.class).setup().get();
		// The flag is set in the background, so the test waits for it. These preferences persist
		// within the test, so the second launch below runs with the flag already set.
		waitFor(() -> first.getSharedPreferences("acclog", 0).getBoolean("flag", false));
		assertTrue(first.getSharedPreferences("acclog", 0).getBoolean("flag", false));
		// 1900 ms and then 200 ms bracket the 2 s timer: nothing has started just before it, and
		// the main activity has started just after it.
		idle(1900);
		assertNull(shadowOf(first).getNextStartedActivity());
		idle(200);
		assertEquals(my.tin.activity.HomePageActivity.class.getName(),
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());
		// An empty MoPub log shows that the first launch never asked for a splash ad.
		assertTrue(ShadowLog.getLogsForTag("MoPub").isEmpty());

		// next launch: the splash ad is asked of MoPub (no fill), then the main activity
		StandardSplash next = Robolectric.buildActivity(StandardSplash.class).setup().get();
		// Settling lets the MoPub answer arrive before the log is read. Reading only entry 0 works
		// because the first launch logged nothing under that tag.
		Host.settle(1000);
		idle(100);
		assertTrue(next.buildSplashAdPresenter() instanceof GenericSplashAdPresenter);
		assertTrue(ShadowLog.getLogsForTag("MoPub").get(0).msg.contains("mopub-splash-unit: no fill"));
		// 2000 ms covers the same timer as on the first launch; after it the main activity starts
		// even though no ad was shown.
		idle(2000);
		assertEquals(my.tin.activity.HomePageActivity.class.getName(),
				shadowOf(next).getNextStartedActivity().getComponent().getClassName());
	}
}
