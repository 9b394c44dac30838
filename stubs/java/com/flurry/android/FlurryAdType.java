// Stand-in for the Flurry Ads SDK (not served): the ad types passed to FlurryAdListener.shouldDisplayAd (never asked here, as no ad is served).
package com.flurry.android;

public enum FlurryAdType {
	WEB_BANNER,
	WEB_TAKEOVER,
	VIDEO_TAKEOVER
}
