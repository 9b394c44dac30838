// Stand-in for the MoPub SDK (not served): base type of banner custom events; only its listener's failure callback is called by the app.
package com.mopub.mobileads;

public abstract class CustomEventBanner {
	public interface CustomEventBannerListener {
		void onBannerFailed(MoPubErrorCode errorCode);
	}
}
