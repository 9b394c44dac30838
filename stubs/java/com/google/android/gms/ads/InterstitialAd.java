// Stand-in for Google Mobile Ads (not served): an interstitial that never loads; loadAd() answers onAdFailedToLoad(ERROR_CODE_NO_FILL) later on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import common.dbgutil.Loj;

public class InterstitialAd {
	private static final String TAG = "Ads";
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private String adUnitId;
	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Unlike the SDK, which throws IllegalStateException when no ad unit id is set, a null id is
	 * only logged.
	 */
	public void loadAd(AdRequest request) {
		Loj.d(TAG, "loadAd unit=" + adUnitId + ": no fill");
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				AdListener listener = adListener;
				if (listener != null) {
					listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
		Loj.w(TAG, "The interstitial has not loaded.");
	}
}
