package com.velvanor.android.interstitialad;

/**
 * receives callbacks of InterstitialAd state.
 */
public abstract class InterstitialAdBaseListener implements InterstitialAdListener {

    /**
	 * Called after the interstitial has been hidden.
	 */
    public void onDismissScreen(InterstitialAd ad) {};

    /**
     * Called when an interstitial ad request failed.
     */
    public void onFailedToReceiveAd(InterstitialAd ad, InterstitialAdRequest.Error error) {};

    /**
     * Called when an ad is clicked and the user is about to leave the application
     * to open the ad's link.
     */
    public void onLeaveApplication(InterstitialAd ad) {};
    
    /**
     * Called when the interstitial has finished appearing.
     */
    public void onPresentScreen(InterstitialAd ad) {};
    
    /**
     * Called when an interstitial ad request succeeded.
     */
    public abstract void onReceiveAd(InterstitialAd ad);
}
