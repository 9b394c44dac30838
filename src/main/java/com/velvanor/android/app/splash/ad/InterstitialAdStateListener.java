/*
 * Ad lifecycle events a presenter reports; each one updates the scheduler's ad state.
 */
package com.velvanor.android.app.splash.ad;

public interface InterstitialAdStateListener {

    void onInterstitialAdAbsent();
    void onInterstitialAdRequested();
    void onInterstitialAdProbablyPrepared();
    void onInterstitialAdPresented();
    void onInterstitialAdDismissed();

}
