// Stand-in for Google Mobile Ads (not served): the ad callbacks; the stand-in only calls onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {
	public AdListener() {
	}

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}

	public void onAdOpened() {
	}
}
