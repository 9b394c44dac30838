/*
 * Presenter contract: the scheduler-driven ad actions, plus prepareAd, which hands the presenter
 * its scheduler.
 */
package com.velvanor.android.app.splash.ad;

public interface SplashAdPresenter extends InterstitialAdDelegate {

    public interface StartMainActivity {
        void startMainActivity();
    }

    void prepareAd(SplashActivityScheduler scheduler);

}
