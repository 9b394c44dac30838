/*
 * Presenter for splashes without ads. It reports the ad absent as soon as it is prepared, so the
 * scheduler starts the main activity once its no-ad phase arrives, which is 2000 ms after start
 * with the default waits.
 */
package com.velvanor.android.app.splash.ad;

public class NullSplashAdPresenter implements SplashAdPresenter {

    private NullSplashAdPresenter() {
    }

    public NullSplashAdPresenter(StartMainActivity startMainActivity)
    {
        this.startMainActivity = startMainActivity;
    }

    private StartMainActivity startMainActivity;

    private SplashActivityScheduler scheduler;

    @Override
    public void presentInterstitialAdIfAvailable() {
    }

    @Override
    public void presentInterstitialAdRightNow() {
        scheduler.onInterstitialAdAbsent();
    }

    @Override
    public void startMainActivity() {
        startMainActivity.startMainActivity();
    }

    @Override
    public void prepareAd(SplashActivityScheduler scheduler) {
        this.scheduler = scheduler;
        scheduler.onInterstitialAdAbsent();
    }

}
