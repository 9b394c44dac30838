package com.velvanor.android.homeiconad;

/**
 * onFailedToLoadAd fires once for every reported error. onLoadAd is skipped for any page load that
 * reported one.
 */
public interface HomeIconAdViewListener {
    /**
     * Called when an ad is received.
     * @param adView ad received Ad view
     */
    public void onLoadAd(HomeIconAdView adView);

    /**
     * Called when an ad failed to load.
     * @param adView Ad view failed to receive an ad.
     * @param errorDescription error description
     */
    public void onFailedToLoadAd(HomeIconAdView adView, String errorDescription);

    /**
     * Called when user jumped to other activity following an ad.
     * @param adView Ad view that a user jumped following
     */
    public void onLeaveApplication(HomeIconAdView adView);

}
