/*
 * Actions the scheduler invokes on its presenter as phases advance.
 */
package com.velvanor.android.app.splash.ad;

public interface InterstitialAdDelegate {

    void presentInterstitialAdIfAvailable();
    void presentInterstitialAdRightNow();
    void startMainActivity();

}
