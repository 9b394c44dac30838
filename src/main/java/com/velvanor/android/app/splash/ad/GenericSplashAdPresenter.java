/*
 * Presents a single GenericInterstitialAd on the splash, turning its prepare and show callbacks
 * into scheduler state changes. prepareAd reports Requested when preparation starts, and Absent
 * when the ad is null or refuses to prepare. The scheduler then calls the present methods.
 * startMainActivity destroys the ad before handing off.
 */
package com.velvanor.android.app.splash.ad;

import android.app.Activity;

import com.velvanor.android.app.interstitialad.GenericInterstitialAd;

public class GenericSplashAdPresenter implements GenericInterstitialAd.PrepareListener, GenericInterstitialAd.ShowListener, SplashAdPresenter {

    private GenericSplashAdPresenter() {
    }

    public GenericSplashAdPresenter(Activity activity, GenericInterstitialAd ad, StartMainActivity startMainActivity)
    {
        this.activity = activity;
        this.ad = ad;
        this.startMainActivity = startMainActivity;
    }

    private Activity activity;
    private GenericInterstitialAd ad;
    private StartMainActivity startMainActivity;

    private SplashActivityScheduler scheduler;

    @Override
    public void prepareAd(SplashActivityScheduler scheduler) {
        this.scheduler = scheduler;
        if (ad != null) {
            if (ad.prepare(activity, this)) {
                scheduler.onInterstitialAdRequested();
                return;
            }
        }
        scheduler.onInterstitialAdAbsent();
    }

    @Override
    public void onReceiveAd(GenericInterstitialAd ad) {
        scheduler.onInterstitialAdProbablyPrepared();
    }

    @Override
    public void onFailedToReceiveAd(GenericInterstitialAd ad) {
        scheduler.onInterstitialAdAbsent();
    }

    @Override
    public void presentInterstitialAdIfAvailable() {
        // ad is used without a null check. A null ad is reported Absent in prepareAd, and the
        // scheduler does not call either present method while its state is Absent. If the ad is
        // not ready, nothing is reported and the scheduler waits.
        if (this.ad.isReadyToShow() && this.ad.show(this.activity, this)) {
            scheduler.onInterstitialAdPresented();
        }
    }

    @Override
    public void presentInterstitialAdRightNow() {
        if (this.ad.isReadyToShow() && this.ad.show(this.activity, this)) {
            scheduler.onInterstitialAdPresented();
        } else {
            // Reporting absence lets the scheduler start the main activity instead of waiting
            // further.
            scheduler.onInterstitialAdAbsent();
        }
    }

    @Override
    public void startMainActivity() {
        if (ad != null) {
            ad.destroy();
        }
        startMainActivity.startMainActivity();
    }

    @Override
    public void onDismiss(GenericInterstitialAd ad) {
        scheduler.onInterstitialAdDismissed();
    }

    @Override
    public void onLeaveApplication(GenericInterstitialAd ad) {}

}
