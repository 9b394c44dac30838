/*
 * Tests interstitial ads end to end. InterstitialAd loads through SGAdInterstitialAdRequest and
 * shows through SGAdInterstitialAdPresenter. MiddleflipUtil presents its in-house ad and an
 * app-review prompt. The tests also check what AggregateInterstitialAd's prepare answers and what
 * GmsAd answers before any load. The load helper attaches a listener that appends each callback to
 * the shared events list, then waits for the first one; the MiddleflipUtil delegates count finish
 * reports in a one-element array. setUp starts the StandInServer, clears its requests and removes
 * the default close-button provider before building a fresh activity.
 */
package com.velvanor.android.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velvanor.android.app.interstitialad.AggregateInterstitialAd;
import com.velvanor.android.app.interstitialad.GenericInterstitialAd;
import com.velvanor.android.app.interstitialad.GmsAd;
import com.velvanor.android.app.interstitialad.NullInterstitialAd;
import com.velvanor.android.interstitialad.AdPresentDialog;
import com.velvanor.android.interstitialad.InterstitialAd;
import com.velvanor.android.interstitialad.InterstitialAdListener;
import com.velvanor.android.interstitialad.InterstitialAdRequest;
import com.velvanor.android.interstitialad.sgapi.SGAdInterstitialAdPresenter;
import com.velvanor.android.interstitialad.sgapi.SGAdInterstitialAdRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Host;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Host.idle;
import static standin.Host.tap;
import static standin.Host.waitFor;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

	private Activity activity;
	private final List<String> events = new ArrayList<>();

	@Before
	public void setUp() {
		StandInServer.start();
		StandInServer.clearRequests();
		InterstitialAd.setDefaultCloseButtonImageDrawableProvider(null); // the presenter draws the button
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void interstitialAdLoadsAndPresentsWithDrawnCloseButtonTapOpensLinkCloseDismisses() {
		InterstitialAd backflip = load(SGAdInterstitialAdRequest.AdType.Backflip);
		// The events string is the failure message, so a failed load shows its error description.
		assertTrue(events.toString(), backflip.isReady());
		SGAdInterstitialAdPresenter.present(SGAdInterstitialAdRequest.AdType.Backflip, backflip);
		AdPresentDialog shown = (AdPresentDialog) ShadowDialog.getLatestDialog();
		// 1500 ms covers the show animation and the close button's fade-in.
		idle(1500);
		ViewGroup container = (ViewGroup) shown.getContentView().getChildAt(0);
		ImageView close = (ImageView) container.getChildAt(1);
		assertEquals(View.VISIBLE, close.getVisibility());
		assertNotNull("drawn close button", close.getDrawable());
		// Tapping the ad image at child 0 opens a market link; the dialog is already closed when
		// checked, with no idle in between.
		tap(container.getChildAt(0));
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertTrue(link.getDataString(), link.getDataString().startsWith("market://details?id=net.ralronia.ffmpg."));
		assertFalse(shown.isShowing());

		// Clearing here limits the final assertion to the Middleflip load's callbacks.
		events.clear();
		InterstitialAd middleflip = load(SGAdInterstitialAdRequest.AdType.Middleflip);
		// Middleflip is requested from a different host and path than Backflip.
		assertTrue(StandInServer.requests().toString(), StandInServer.requests().stream().anyMatch(r -> r.startsWith("spadv.adserver.example /mfad/v1/get?")));
		SGAdInterstitialAdPresenter.present(SGAdInterstitialAdRequest.AdType.Middleflip, middleflip);
		shown = (AdPresentDialog) ShadowDialog.getLatestDialog();
		idle(1500);
		// Middleflip nests one level deeper than Backflip: an overlay sits inside the container,
		// and the overlay's child 1 is the close control.
		ViewGroup overlay = (ViewGroup) ((ViewGroup) shown.getContentView().getChildAt(0)).getChildAt(0);
		tap(overlay.getChildAt(1));
		idle(600); // hide animation
		assertFalse(shown.isShowing());
		// Closing, unlike tapping the ad, starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("[receive, present, dismiss]", events.toString());
	}

	@Test
	public void middleflipShowsInHouseAdAndReportsOneFinishOnTap() {
		final int[] finished = {0};
		MiddleflipUtil util = new MiddleflipUtil(delegate(finished));
		util.setAppEvaluationDictionary(MiddleflipUtil.AppEvaluationDictionary.nullDictionary());
		util.prepare(); // no GMS/MoPub id, Flurry not set up: the in-house middleflip
		assertFalse("still loading", util.present());
		final boolean[] presented = {false};
		// The condition calls present on each check, and the array keeps the result that ended the
		// wait for the assertion below.
		waitFor(() -> presented[0] = util.present());
		assertTrue(presented[0]);
		AdPresentDialog shown = (AdPresentDialog) ShadowDialog.getLatestDialog();
		idle(1500);
		// Child 0 of the overlay is the ad image; tapping it opens a link and ends the
		// presentation.
		tap(((ViewGroup) ((ViewGroup) shown.getContentView().getChildAt(0)).getChildAt(0)).getChildAt(0));
		idle(600);
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals("finish reported once", 1, finished[0]);

		// A cancel right after prepare leaves nothing to present, even after 2 s, long enough for
		// a load to finish.
		util.prepare();
		util.cancel();
		Host.settle(2000);
		assertFalse("cancelled", util.present());
	}

	@Test
	public void middleflipReviewPromptRemembersNever() {
		final int[] finished = {0};
		// Both utilities use the AppEvaluation type and are both prepared before either one
		// presents, which sets up the stale-prompt case below.
		MiddleflipUtil util = new MiddleflipUtil(typeDelegate(finished, MiddleflipUtil.Type.AppEvaluation));
		MiddleflipUtil other = new MiddleflipUtil(typeDelegate(finished, MiddleflipUtil.Type.AppEvaluation));
		util.prepare();
		other.prepare();
		assertTrue(util.present());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Enjoying Radio? Please rate it.", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Never
		idle(10);
		assertEquals(1, finished[0]);
		// The "never" choice is stored, so a newly built MiddleflipUtil also refuses the prompt.
		assertTrue(util.isAppEvaluationDisabled());
		assertFalse(new MiddleflipUtil(delegate(finished)).canPresentAppEvaludation());

		// a prompt prepared before "never" is not shown, and its finish still comes
		assertTrue(other.present());
		// The latest alert dialog is still the first prompt, so other opened none, although
		// present answered true and a finish was still reported.
		assertEquals(prompt, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, finished[0]);
	}

	@Test
	public void aggregateAnswersWhenOneOfItsAdsDoesNotStart() {
		GenericInterstitialAd fills = new NullInterstitialAd() {
			// Reports a fill synchronously from inside prepare.
			public boolean prepare(Activity a, PrepareListener l) { l.onReceiveAd(this); return true; }
		};
		GenericInterstitialAd fails = new NullInterstitialAd() {
			public boolean prepare(Activity a, PrepareListener l) { l.onFailedToReceiveAd(this); return true; }
		};
		GenericInterstitialAd.PrepareListener listener = new GenericInterstitialAd.PrepareListener() {
			public void onReceiveAd(GenericInterstitialAd ad) { events.add("receive"); }
			public void onFailedToReceiveAd(GenericInterstitialAd ad) { events.add("fail"); }
		};
		// Each aggregate pairs one ad that answers with a NullInterstitialAd; each prepare returns
		// true, and the listener hears exactly one answer per aggregate, in call order.
		assertTrue(new AggregateInterstitialAd(new NullInterstitialAd(), fills).prepare(activity, listener));
		assertTrue(new AggregateInterstitialAd(fails, new NullInterstitialAd()).prepare(activity, listener));
		assertEquals("[receive, fail]", events.toString());
	}

	@Test
	public void gmsAdShowBeforeAnyLoadAnswersFalse() {
		// show before any load answers false.
		assertFalse(new GmsAd("gms-unit").show(activity, null));
	}

	private MiddleflipUtil.Delegate delegate(final int[] finished) {
		// A null type leaves the choice of presentation to MiddleflipUtil.
		return typeDelegate(finished, null);
	}

	private MiddleflipUtil.TypeDelegate typeDelegate(final int[] finished, final MiddleflipUtil.Type type) {
		return new MiddleflipUtil.TypeDelegate() {
			public Activity getActivity() { return activity; }
			public void openAppEvaluationUrl() { }
			// Each finish increments the shared counter, which the tests read to prove one report
			// per presentation.
			public void onPresentationFinish() { finished[0]++; }
			public MiddleflipUtil.Type getTypeOfNextPresentation() { return type; }
			public MiddleflipUtil.Presentable popNextPresentation() { return null; }
		};
	}

	private InterstitialAd load(SGAdInterstitialAdRequest.AdType type) {
		InterstitialAd ad = new InterstitialAd(activity);
		ad.setAdListener(new InterstitialAdListener() {
			public void onReceiveAd(InterstitialAd a) { events.add("receive"); }
			public void onFailedToReceiveAd(InterstitialAd a, InterstitialAdRequest.Error e) { events.add("fail " + e.getDescription()); }
			public void onPresentScreen(InterstitialAd a) { events.add("present"); }
			public void onDismissScreen(InterstitialAd a) { events.add("dismiss"); }
			public void onLeaveApplication(InterstitialAd a) { events.add("leave"); }
		});
		ad.loadAd(SGAdInterstitialAdRequest.newAdRequest(activity, type));
		// Blocks until the first listener callback, receive or fail, so the caller can check
		// isReady straight away.
		waitFor(() -> !events.isEmpty());
		return ad;
	}
}
