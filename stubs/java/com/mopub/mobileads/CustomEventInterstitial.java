// Stand-in for the MoPub SDK (not served): base type of interstitial custom events; only its listener's failure callback is called by the app.
package com.mopub.mobileads;

public abstract class CustomEventInterstitial {
	public interface CustomEventInterstitialListener {
		void onInterstitialFailed(MoPubErrorCode errorCode);
	}
}
