/*
 * Wraps a MoPub interstitial so a splash screen can load one ad, show it once it is ready, and
 * drop a load that is still in progress. prepare creates an ad and starts loading it. Its listener
 * callbacks move the ad from loadingAd to preparedAd on success, or destroy it on failure, and
 * report each outcome to the splash listener. present shows the prepared ad once and clears it,
 * and cancelLoading destroys only an ad that has not finished loading.
 */
package com.velvanor.android.mopub.interstitial.util;

import android.app.Activity;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.velvanor.android.activity.AbstractSplashActivity;

/**
 * MoPub integration implementation for {@link AbstractSplashActivity.AltInterstitial} interface.
 */
public class SplashActivityMopubInterstitial implements AbstractSplashActivity.AltInterstitial {
	/**
	 * Logging tag
	 */
	private static final String TAG = "SplashActivityMopubInterstitial";
	private String adUnitId;
	/**
	 * Holds the ad between load() and its loaded or failed callback, so that cancelLoading can
	 * destroy it.
	 */
	private MoPubInterstitial loadingAd;
	/**
	 * Set only after a successful load and cleared by present, so each loaded ad is shown at most
	 * once.
	 */
	private MoPubInterstitial preparedAd;
	/**
	 * Public switch read by log; debug output stays off until a caller sets it to true.
	 */
	public boolean loggingEnabled;

	@SuppressWarnings("unused")
	private SplashActivityMopubInterstitial() {};

	/**
	 * Default constructor.
	 * @param adUnitId MoPub Ad Unit ID
	 */
	public SplashActivityMopubInterstitial(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	@Override
	public boolean prepare(final AbstractSplashActivity.AltInterstitialListener listener, Activity activity) {
		log("prepare");
		final MoPubInterstitial ad = new MoPubInterstitial(activity, adUnitId);
		ad.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
			@Override
			public void onInterstitialLoaded(MoPubInterstitial interstitial) {
				loadingAd = null;
				// preparedAd is set before the listener is told, so a present call made from
				// onReceiveAd finds the ad.
				preparedAd = interstitial;
				log("onReceiveAd");
				listener.onReceiveAd();
			}
			@Override
			public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
				loadingAd = null;
				// A failed ad is destroyed here and preparedAd is left unchanged, so nothing new
				// becomes presentable.
				interstitial.destroy();
				listener.onFailedToReceiveAd();
			}
			@Override
			public void onInterstitialDismissed(MoPubInterstitial interstitial) {
				// The dismissed ad is destroyed; present already cleared its reference.
				interstitial.destroy();
				listener.onDismissScreen();
			}
			@Override
			public void onInterstitialClicked(MoPubInterstitial interstitial) {
				// do nothing.
			}
			@Override
			public void onInterstitialShown(MoPubInterstitial interstitial) {
			}
		});
		// Recorded before load() so that cancelLoading can reach the ad while callbacks are
		// pending.
		loadingAd = ad;
		ad.load();

		// Always true; load failures arrive later through onFailedToReceiveAd.
		return true;
	}

	@Override
	public boolean present() {
		log("present " + preparedAd );
		if (preparedAd == null) {
			return false;
		}
		preparedAd.show();
		// Cleared after show, so a second present returns false until another prepare loads an ad.
		preparedAd = null;
		return true;
	}

	@Override
	public void cancelLoading() {
		log("cancelLoading " + preparedAd );
		if (loadingAd != null) {
			loadingAd.destroy();
		}
		loadingAd = null;
	}

	private void log(String text) {
		if (loggingEnabled) {
			Log.d(TAG, text);
		}
	}
}
