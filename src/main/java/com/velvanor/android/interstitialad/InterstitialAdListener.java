package com.velvanor.android.interstitialad;

/**
 * receives callbacks of InterstitialAd state.
 *
 * you might need to implement this interface if you need more detail about
 * InterstitialAd request and show/hide states.
 * otherwise, please try InterstitialAdBaseListener.
 */
public interface InterstitialAdListener {
    /**
     * Called after the dialog is dismissed, whether by close button, ad tap or link.
     */
    void onDismissScreen(InterstitialAd ad);
    void onFailedToReceiveAd(InterstitialAd ad, InterstitialAdRequest.Error error);
    void onLeaveApplication(InterstitialAd ad);
    /**
     * Called after the show animation ends, before the close button fades in.
     */
    void onPresentScreen(InterstitialAd ad);
    void onReceiveAd(InterstitialAd ad);
}
