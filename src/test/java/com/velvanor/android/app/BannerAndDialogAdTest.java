/*
 * Exercises the ad helpers that an application wires up: a MoPub banner managed by AdManager,
 * DialogAdFragment showing a rectangle ad under a title, and a CustomDialogFragment with no
 * builder. BannerApp supplies the banner configuration that the application applies at start. The
 * first test feeds lifecycle and attach/detach calls to AdManager and counts the container's
 * children. AdHostActivity acts as provider, delegate and dialog spec for DialogAdFragment, and
 * loads its rectangle through RectangleAdLoader in onCreate. The After method puts back the
 * process-wide Backflip show options and AdManager backends that the application's setup changes.
 */
package com.velvanor.android.app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvanor.android.app.bannerad.GenericBannerAd;
import com.velvanor.android.app.ex.dialogad.DialogAdFragment;
import com.velvanor.android.app.ex.dialogad.RectangleAdLoader;
import com.velvanor.android.app.mopub.MoPubRectangleAdUtil;
import com.velvanor.android.easyadkit.AdManager;
import com.velvanor.android.interstitialad.InterstitialAdShowOptions;
import com.velvanor.android.interstitialad.sgapi.SGAdInterstitialAdPresenter;
import com.velvanor.android.interstitialad.sgapi.SGAdInterstitialAdRequest;
import com.velvanor.essentials.R;
import com.mopub.mobileads.MoPubView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BannerAndDialogAdTest {

	/**
	 * The banner config and the FrameLayout built in the banner test share this id, which is how
	 * the banner's container is found in the activity's content.
	 */
	static final int BANNER_CONTAINER = 0x0b0b0001;

	/** The caller's part of AbstractSGApplication: a MoPub banner in the container BANNER_CONTAINER. */
	public static class BannerApp extends AbstractSGApplication {
		@Override
		protected BannerAdConfig getBannerAdConfig() {
			// Only the MoPub unit id and the container id are set; every other field keeps its
			// default.
			BannerAdConfig config = new BannerAdConfig();
			config.mopubUnitId = "mopub-banner-unit";
			config.adViewContainerId = BANNER_CONTAINER;
			return config;
		}

		@Override
		protected MediatorWebConfig getMediatorWebConfig() {
			// Returning null leaves the mediator web setup unconfigured; the banner test only
			// relies on the banner config.
			return null;
		}
	}

	@After
	public void restoreBackflipShowOptions() {
		// the application's setup changes process-wide defaults that other tests rely on
		InterstitialAdShowOptions options = new InterstitialAdShowOptions(InterstitialAdShowOptions.Style.FULLSCREEN_FIT_XY);
		options.hideAnimation = InterstitialAdShowOptions.HIDE_ANIMATION_NONE;
		SGAdInterstitialAdPresenter.getDefaultInstance().setShowOptionsForAdType(SGAdInterstitialAdRequest.AdType.Backflip, options);
		// A NullBackend and no fragment backend undo the AggregateAdManagerBackend that
		// BannerApp's setup installs.
		AdManager.getInstance().setBackend(new AdManager.NullBackend());
		AdManager.getInstance().setFragmentBackend(null);
	}

	@Test
	@Config(application = BannerApp.class)
	public void bannerAdManagerForwardsActivityAndFragmentLifecycleToMoPub() {
		// create() alone is enough, because the lifecycle calls below go straight to AdManager
		// rather than through the controller, so the test controls their order.
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
		Activity activity = controller.get();
		FrameLayout banner = new FrameLayout(activity);
		banner.setId(BANNER_CONTAINER);
		activity.setContentView(banner);
		AdManager ads = AdManager.getInstance();
		assertTrue(ads.getBackend() instanceof AggregateAdManagerBackend); // MoPub + Bead exit/optional

		ads.onActivityStart(activity);
		// The second start checks that a repeated start does not add a second banner to the same
		// container.
		ads.onActivityStart(activity);
		assertEquals("one banner per container", 1, banner.getChildCount());
		assertTrue(banner.getChildAt(0) instanceof MoPubView);
		// Idling the main looper lets the banner's load run; the load is logged under the MoPub
		// tag together with the unit id.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lastLog("MoPub").contains("mopub-banner-unit"));
		// Destroy removes the banner view and leaves the container empty.
		ads.onActivityDestory(activity);
		assertEquals(0, banner.getChildCount());

		FrameLayout fragmentSlot = new FrameLayout(activity);
		// attachAd and detachAd do the same for a slot passed in explicitly, such as a fragment's,
		// with no container id involved.
		ads.attachAd(activity, fragmentSlot);
		assertTrue(fragmentSlot.getChildAt(0) instanceof MoPubView);
		ads.detachAd(activity, fragmentSlot);
		assertEquals(0, fragmentSlot.getChildCount());
	}

	/** The caller of DialogAdFragment: supplies the spec, the ad view and hears the buttons. */
	public static class AdHostActivity extends FragmentActivity implements DialogAdFragment.DelegateProvider, DialogAdFragment.Delegate {
		/**
		 * Button and dismiss callbacks are appended in order, so the test can compare the whole
		 * sequence as one string.
		 */
		final List<String> events = new ArrayList<>();
		RectangleAdLoader loader;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The factory builds a MoPub rectangle whenever the loader asks for a new ad.
			loader = new RectangleAdLoader(new RectangleAdLoader.AdFactory() {
				public GenericBannerAd newAd() { return MoPubRectangleAdUtil.newAd(AdHostActivity.this, "mopub-rect-unit"); }
			});
			// Loading starts at creation, so an ad may be ready before the dialog asks for its
			// view.
			loader.prepare();
		}

		public DialogAdFragment.Delegate getDelegate(DialogAdFragment df) { return this; }
		public void onButtonClick(DialogAdFragment df, int index) { events.add("button " + index); }
		public void onDismissDialog(DialogAdFragment df) { events.add("dismiss"); }

		public DialogAdFragment.DialogSpec getDialogSpec(DialogAdFragment df) {
			return new DialogAdFragment.DialogSpec() {
				public int getActionButtonsLayoutId() { return android.R.layout.simple_list_item_1; }
				public int getDialogLayoutId() { return R.layout.dialog_ad__actions_above; }
				// With zero buttons only the close control can end the dialog, and it reports
				// index -1 in the test below.
				public int getNumberOfButtons() { return 0; }
				public CharSequence getButtonTitle(int i) { return null; }
				public CharSequence getDialogTitle() { return "Before you go"; }
			};
		}

		public View getAdView(DialogAdFragment df) {
			// take returns null when no loaded ad is held, as after a no-fill, and the TextView
			// fills the slot so the test can see which branch ran.
			GenericBannerAd ad = loader.take();
			if (ad != null) {
				return ad.getLoadedAdView();
			}
			TextView none = new TextView(this);
			none.setText("no ad");
			return none;
		}
	}

	@Test
	public void dialogAdShowsTitleAndAdViewAndCloseReportsCancel() {
		AdHostActivity host = Robolectric.buildActivity(AdHostActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle(); // MoPub: no fill for the rectangle
		assertTrue(lastLog("RectangleAdLoader").equals("onFailed"));
		// A failed load leaves nothing to take.
		assertNull(host.loader.take());
		host.loader.prepare(); // a failed load lets the next prepare try again
		assertEquals("prepare: load", lastLog("RectangleAdLoader"));

		DialogAdFragment.newInstance().show(host.getSupportFragmentManager(), "ad");
		// Idling lets the fragment transaction commit and the dialog appear before it is looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Before you go", ((TextView) dialog.findViewById(R.id.dialog_ad__title)).getText().toString());
		ViewGroup adSlot = (ViewGroup) dialog.findViewById(R.id.dialog_ad__adview_container);
		// The slot holds the fallback TextView from getAdView, so no loaded ad was handed over.
		assertEquals("no ad", ((TextView) adSlot.getChildAt(0)).getText().toString());

		// Closing reports dismiss first and then button -1; the assertion below checks that order.
		dialog.findViewById(R.id.dialog_ad__close).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals("[dismiss, button -1]", host.events.toString());
	}

	/** A dialog that builds its own view and leaves the dialog to DialogFragment. */
	public static class PlainDialog extends CustomDialogFragment {
		public View createView(LayoutInflater inflater, ViewGroup container, Bundle state) {
			TextView text = new TextView(getActivity());
			text.setId(android.R.id.text1);
			text.setText("plain");
			return text;
		}

		/**
		 * A null builder is the case under test: the view from createView must appear in the
		 * default dialog.
		 */
		public DialogBuilder getDialogBuilder() { return null; }
	}

	@Test
	public void customDialogWithoutBuilderShowsItsViewInTheDefaultDialog() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		new PlainDialog().show(host.getSupportFragmentManager(), "plain");
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("plain", ((TextView) dialog.findViewById(android.R.id.text1)).getText().toString());
	}

	/**
	 * Returns the message of the newest entry for the tag, or an empty string when there is none,
	 * so the callers' comparisons never index an empty list.
	 */
	private static String lastLog(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
	}
}
