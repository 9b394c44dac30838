// Stand-in for the Flurry Ads SDK (not served): the ad callbacks; the stand-in only calls spaceDidFailToReceiveAd and onRenderFailed.
package com.flurry.android;

public interface FlurryAdListener {
	void spaceDidReceiveAd(String adSpace);
	void spaceDidFailToReceiveAd(String adSpace);
	boolean shouldDisplayAd(String adSpace, FlurryAdType type);
	void onAdClosed(String adSpace);
	void onApplicationExit(String adSpace);
	void onRenderFailed(String adSpace);
	void onRendered(String adSpace);
	void onVideoCompleted(String adSpace);
	void onAdClicked(String adSpace);
	void onAdOpened(String adSpace);
}
