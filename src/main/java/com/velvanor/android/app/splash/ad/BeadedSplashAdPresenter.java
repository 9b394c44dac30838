/*
 * Presents a splash interstitial from two sources: a generic ad, and a bead looked up by instance
 * id in EasyBead's optional manager. isBeadPrioritized chooses which source is tried first.
 * prepareAd starts the generic ad, checks the bead and reports to the scheduler; later generic
 * callbacks are filtered so they do not contradict the bead's availability. When the scheduler
 * asks, the preferred source is shown, with a fallback to the other only in the right-now path. A
 * bead that is available but refuses to show is retried every 1000 ms until an ad is presented or
 * the right-now path runs.
 */
package com.velvanor.android.app.splash.ad;

import android.app.Activity;
import android.os.Handler;

import com.velvanor.android.app.bead.EasyBead;
import com.velvanor.android.app.bead.OptionalManager;
import com.velvanor.android.app.interstitialad.GenericInterstitialAd;

public class BeadedSplashAdPresenter implements GenericInterstitialAd.PrepareListener, GenericInterstitialAd.ShowListener, SplashAdPresenter {

    private BeadedSplashAdPresenter() {
    }

    public BeadedSplashAdPresenter(Activity activity, GenericInterstitialAd ad, String beadInstanceId,
                                   boolean isBeadPrioritized, StartMainActivity startMainActivity)
    {
        this.activity = activity;
        this.ad = ad;
        this.beadInstanceId = beadInstanceId;
        this.isBeadPrioritized = isBeadPrioritized;
        this.startMainActivity = startMainActivity;
    }

    private Activity activity;
    private GenericInterstitialAd ad;
    private String beadInstanceId;
    private boolean isBeadPrioritized;
    private StartMainActivity startMainActivity;

    private SplashActivityScheduler scheduler;
    private Handler handler;
    /**
     * Once set it is never cleared: it stops retries already posted and blocks new ones for the
     * rest of this presenter's life.
     */
    private boolean timerStopped;

    @Override
    public void prepareAd(SplashActivityScheduler scheduler) {
        this.scheduler = scheduler;

        // Created here, so prepareAd must run on a thread with a Looper before any retry can be
        // posted.
        handler = new Handler();

        // Starts true and is cleared when either source succeeds. For example, a generic prepare
        // that returns false while a bead is present still leads to onInterstitialAdRequested,
        // which posts the scheduler's right-now timer.
        boolean shouldCallFailedToReceiveAd = true;

        if (ad != null) {
            if (ad.prepare(activity, this)) {
                shouldCallFailedToReceiveAd = false;
            }
        }
        if (isBeadAvailable()) {
            scheduler.onInterstitialAdProbablyPrepared();
            shouldCallFailedToReceiveAd = false;
        }

        if (shouldCallFailedToReceiveAd) {
            scheduler.onInterstitialAdAbsent();
        } else {
            scheduler.onInterstitialAdRequested();
        }
    }

    private OptionalManager getBeadOptionalManager() {
        return EasyBead.getOptionalManager();
    }

    private boolean isBeadAvailable() {
        return getBeadOptionalManager().getBead(beadInstanceId) != null;
    }

    /**
     * Returns false without trying when the bead is missing or prepareAd has not yet set the
     * scheduler. A refused show schedules a retry instead of reporting absence. The dismiss
     * runnable given to the manager reports dismissal to the scheduler.
     */
    private boolean showBead() {
        boolean shown = false;
        if (isBeadAvailable()) {
            if (scheduler != null) {
                shown = getBeadOptionalManager().showAd(beadInstanceId, activity, new Runnable() {
                    @Override
                    public void run() {
                        BeadedSplashAdPresenter.this.scheduler.onInterstitialAdDismissed();
                    }
                });
                if (shown) {
                    onInterstitialAdPresented();
                } else {
                    scheduleBeadShowTimer();
                }
            }
        }
        return shown;
    }

    private boolean showGenericAd() {
        boolean shown = false;
        if (ad != null && ad.isReadyToShow()) {
            if (ad.show(activity, this)) {
                onInterstitialAdPresented();
                shown = true;
            }
        }
        return shown;
    }

    @Override
    public void onReceiveAd(GenericInterstitialAd ad) {
        // When the bead is prioritized and present, readiness was already reported in prepareAd,
        // so the generic ad's arrival is not reported again.
        if (!(isBeadPrioritized && isBeadAvailable())) {
            scheduler.onInterstitialAdProbablyPrepared();
        }
    }

    @Override
    public void onFailedToReceiveAd(GenericInterstitialAd ad) {
        // A failed generic ad counts as absence only when no bead can stand in for it.
        if (!isBeadAvailable()) {
            scheduler.onInterstitialAdAbsent();
        }
    }

    @Override
    public void presentInterstitialAdIfAvailable() {
        // Tries only the preferred source, with no fallback; if it is not ready, the scheduler
        // keeps waiting.
        if (isBeadPrioritized) {
            showBead();
        } else {
            showGenericAd();
        }
    }

    @Override
    public void presentInterstitialAdRightNow() {
        // Stopping the timer first means a bead that refuses to show here is not retried, so the
        // fallback and the absence report below decide the outcome.
        unscheduleBeadShowTimer();
        boolean shown = false;
        if (isBeadPrioritized) {
            shown = showBead();
            if (!shown) {
                shown = showGenericAd();
            }
        } else {
            shown = showGenericAd();
            if (!shown) {
                shown = showBead();
            }
        }
        if (!shown) {
            // Reporting absence lets the scheduler, now in its last phase, start the main
            // activity.
            scheduler.onInterstitialAdAbsent();
        }
    }

    @Override
    public void startMainActivity() {
        // Destroys the generic ad before leaving the splash; the bead is left to its manager.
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

    private void onInterstitialAdPresented() {
        unscheduleBeadShowTimer();
        scheduler.onInterstitialAdPresented();
    }

    private void scheduleBeadShowTimer() {
        if (timerStopped) {
            return;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!timerStopped) {
                    showBead();
                }
            }
        }, 1000);
    }

    private void unscheduleBeadShowTimer() {
        // Only raises the flag: runnables already posted stay queued and return without acting
        // once they see it.
        timerStopped = true;
    }

}
