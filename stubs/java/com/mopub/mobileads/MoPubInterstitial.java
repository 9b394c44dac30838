// Stand-in for the MoPub SDK (not served): an interstitial that never has an ad; load() answers "no fill" later on the main looper, show() returns false.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import common.dbgutil.Loj;

public class MoPubInterstitial {
	private static final String TAG = "MoPub";
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public interface InterstitialAdListener {
		void onInterstitialLoaded(MoPubInterstitial interstitial);
		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
		void onInterstitialShown(MoPubInterstitial interstitial);
		void onInterstitialClicked(MoPubInterstitial interstitial);
		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	private final String adUnitId;
	private InterstitialAdListener listener;
	private boolean destroyed;

	/**
	 * The activity is ignored here, unlike the SDK, since no ad is ever shown in it.
	 */
	public MoPubInterstitial(Activity activity, String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void load() {
		if (destroyed) {
			return;
		}
		Loj.d(TAG, "load interstitial unit=" + adUnitId + ": no fill");
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
				}
			}
		});
	}

	/** Nothing is ever loaded. */
	public boolean isReady() {
		return false;
	}

	public boolean show() {
		Loj.d(TAG, "show interstitial unit=" + adUnitId + ": not ready");
		return false;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}
}
