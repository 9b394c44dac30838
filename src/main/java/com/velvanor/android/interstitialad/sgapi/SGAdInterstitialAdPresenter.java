/*
 * Maps each ad type to the display options used when an interstitial is shown, through one
 * process-wide default instance that the static block builds when the class loads. present looks
 * up the default instance's options for the given type and passes them to the ad's show method.
 * Calling setShowOptionsForAdType on that instance changes what later present calls use.
 */
package com.velvanor.android.interstitialad.sgapi;

import com.velvanor.android.interstitialad.InterstitialAd;
import com.velvanor.android.interstitialad.InterstitialAdShowOptions;
import com.velvanor.android.interstitialad.InterstitialAdShowOptions.Style;

import java.util.HashMap;
import java.util.Map;

public class SGAdInterstitialAdPresenter {

	/**
	 * Assigned only in the static block, so it is already set by the time any static method can
	 * run.
	 */
	private static SGAdInterstitialAdPresenter defaultInstance;
	
	/**
	 * Holds at most one options object per ad type; a later set for the same type replaces the
	 * earlier one, and a type never set yields null.
	 */
	private Map<SGAdInterstitialAdRequest.AdType, InterstitialAdShowOptions> showOptions;
	
	public SGAdInterstitialAdPresenter() {
		showOptions = new HashMap<SGAdInterstitialAdRequest.AdType, InterstitialAdShowOptions>();
	};
	
	public static SGAdInterstitialAdPresenter getDefaultInstance() {
		return defaultInstance;
	}

	public InterstitialAdShowOptions getShowOptionsForAdType(SGAdInterstitialAdRequest.AdType adType) {
		return showOptions.get(adType);
	}
	
	public void setShowOptionsForAdType(SGAdInterstitialAdRequest.AdType adType,
			InterstitialAdShowOptions options) {
		showOptions.put(adType, options);
	}
	
	public static void present(SGAdInterstitialAdRequest.AdType adType, InterstitialAd ad) {
		// A type with no stored options passes null to show.
		ad.show(getDefaultInstance().getShowOptionsForAdType(adType));
	}
	
	// デフォルトの表示オプション（BackflipはFULLSCREEN_FIT_XY、MiddleflipはOVERLAY）
	static {
		defaultInstance = new SGAdInterstitialAdPresenter();

		InterstitialAdShowOptions options;
		
		options = new InterstitialAdShowOptions(Style.FULLSCREEN_FIT_XY);
		// Only Backflip overrides hideAnimation; Middleflip keeps whatever the options constructor
		// sets.
		options.hideAnimation = InterstitialAdShowOptions.HIDE_ANIMATION_NONE;
		defaultInstance.setShowOptionsForAdType(SGAdInterstitialAdRequest.AdType.Backflip, options);

		options = new InterstitialAdShowOptions(Style.OVERLAY);
		defaultInstance.setShowOptionsForAdType(SGAdInterstitialAdRequest.AdType.Middleflip, options);
	}
	
}
