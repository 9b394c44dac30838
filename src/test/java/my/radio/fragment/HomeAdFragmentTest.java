/*
 * Opens the home screen as if returning from the player and checks its ad fragment: the banner
 * view starts with no children, findMoPubViewPreplay returns the preplay view of the layout, and
 * the activity is waiting for an interstitial. It then calls prepareMiddleFlipAndEval directly,
 * polls the server's request log for an image under /img/mf-, runs the main looper past the
 * one-second delay, and expects the newest dialog to be a showing AdPresentDialog.
 */
package my.radio.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import com.mopub.mobileads.MoPubView;
import com.velvanor.android.interstitialad.AdPresentDialog;

import net.ralronia.ffmpg.radio.activity.MediaPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import my.tin.activity.HomePageActivity;
import standin.Host;
import standin.StandInServer;
import unnamed.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeAdFragmentTest {

	@Test
	public void homeAdsAskMoPubAndAfterThePlayerTheMiddleflipShowsTheInHouseAd() {
		StandInServer.start();
		// the review prompt is turned down ("never"), so the middleflip is the in-house ad
		RuntimeEnvironment.getApplication().getSharedPreferences("appevaluation", 0).edit().putBoolean("disabled", true).commit();
		Intent fromPlayer = new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class)
				.putExtra("CALLER", MediaPlayerActivity.class.getSimpleName());
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, fromPlayer).setup().get();
		Host.settle(3000);
		HomeAdFragment ads = (HomeAdFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_home_ad);
		MoPubView banner = (MoPubView) ads.getView().findViewById(R.id.mopub_banner_view);
		assertEquals(0, banner.getChildCount());
		assertEquals(ads.findMoPubViewPreplay(), ads.getView().findViewById(R.id.mopub_preplay_master_view));
		assertTrue(home.readWaitInterstitialState());

		// the 25% branch of initADs, taken as the code takes it
		StandInServer.clearRequests();
		ads.prepareMiddleFlipAndEval();
		// the ad list and its image come from the ad stand-in; the middleflip shows 1 s later
		long end = System.currentTimeMillis() + 30000;
		// Polls every 300 ms up to a 30 s deadline, so a request that never comes ends the loop
		// and the assertions fail rather than the test hanging.
		while (!StandInServer.requests().toString().contains("/img/mf-") && System.currentTimeMillis() < end) {
			Host.settle(300);
		}
		Host.settle(1000);
		// idleFor runs the main-looper tasks due within 1100 ms, which covers the one-second delay
		// before the middleflip is shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		Host.settle(500);
		Dialog shown = ShadowDialog.getLatestDialog();
		assertNotNull(shown);
		assertTrue(shown.getClass().getName(), shown instanceof AdPresentDialog);
		assertTrue(shown.isShowing());
	}
}
