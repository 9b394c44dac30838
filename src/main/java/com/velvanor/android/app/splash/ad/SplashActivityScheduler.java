/*
 * Runs a timed state machine that decides when the splash shows an interstitial and when it starts
 * the main activity. Delayed runnables on a Handler advance the phase, presenter callbacks update
 * the ad state, and phase changes and most callbacks run check, which picks at most one action on
 * the presenter. start must run before the presenter reports a request, because that request posts
 * the last timer on the handler that start creates. The presenter can be set before or after
 * timers fire, because setting it also runs a check.
 */
package com.velvanor.android.app.splash.ad;

import android.os.Handler;
import android.util.Log;

/**
 * The point of this class is to start the main activity at the earliest likely timing.
 */
public class SplashActivityScheduler implements InterstitialAdStateListener {

    private static final String TAG = "SplashActivityScheduler";

    /**
     * Declared in the order the phases occur. onNewPhase compares ordinals, so reordering the
     * constants changes which transitions are accepted.
     */
    enum Phase {
        ShowSplashImage,
        CanPresentAd,
        ShouldStartMainActivityIfNoAdAvailable,
        ShouldStartMainActivityIfNoAdPresented,
        MainActivityStarted,
    };
    private Phase phase = Phase.ShowSplashImage;

    enum AdState {
        Unknown,
        Absent,
        Requested,
        ProbablyPrepared,
        Presented,
        Dismissed,
    }
    private AdState adState = AdState.Unknown;

    protected void onNewPhase(Phase newPhase) {
        // A phase no later than the current one only triggers a re-check, so the phase moves
        // forward only.
        if (phase.ordinal() >= newPhase.ordinal()) {
            check();
            return;
        }

        Log.d(TAG, "onNewPhase " + newPhase);
        phase = newPhase;
        check();
    }

    private SplashAdPresenter adPresenter;
    private Handler handler;
    private Runnable presentInterstitialAdIfAvailable = new Runnable() {
        @Override
        public void run() {
            onNewPhase(Phase.CanPresentAd);
        }
    };
    private Runnable startMainActivityIfInterstitialAdUnavailable = new Runnable() {
        @Override
        public void run() {
            onNewPhase(Phase.ShouldStartMainActivityIfNoAdAvailable);
        }
    };
    private Runnable presentInterstitialAdRightNow = new Runnable() {
        @Override
        public void run() {
            onNewPhase(Phase.ShouldStartMainActivityIfNoAdPresented);
        }
    };

    /**
     * Delays in milliseconds. The first two count from start; the third counts from when the
     * presenter reports a request.
     */
    private int waitBeforePresentInterstitialAdIfAvailable;
    private int waitBeforeStartMainActivityIfInterstitialAdUnavailable;
    private int waitBeforePresentInterstitialAdRightNow;

    public SplashActivityScheduler(
            int waitBeforePresentInterstitialAdIfAvailable,
            int waitBeforeStartMainActivityIfInterstitialAdUnavailable,
            int waitBeforePresentInterstitialAdRightNow)
    {
        this.waitBeforePresentInterstitialAdIfAvailable = waitBeforePresentInterstitialAdIfAvailable;
        this.waitBeforeStartMainActivityIfInterstitialAdUnavailable = waitBeforeStartMainActivityIfInterstitialAdUnavailable;
        this.waitBeforePresentInterstitialAdRightNow = waitBeforePresentInterstitialAdRightNow;
    }

    @Override
    public void onInterstitialAdAbsent() {
        adState = AdState.Absent;
        check();
    }

    @Override
    public void onInterstitialAdRequested() {
        // Unlike the other callbacks, this one does not run check; the posted timer later moves
        // the phase to the right-now stage.
        handler.postDelayed(presentInterstitialAdRightNow, waitBeforePresentInterstitialAdRightNow);
        adState = AdState.Requested;
    }

    @Override
    public void onInterstitialAdProbablyPrepared() {
        adState = AdState.ProbablyPrepared;
        check();
    }

    @Override
    public void onInterstitialAdPresented() {
        adState = AdState.Presented;
        check();
    }

    @Override
    public void onInterstitialAdDismissed() {
        adState = AdState.Dismissed;
        check();
    }

    /**
     * With the default waits: at 1000 ms a ProbablyPrepared ad is offered via
     * presentInterstitialAdIfAvailable. At 2000 ms an Absent ad starts the main activity. An ad
     * still Requested waits until 5000 ms after its request, when presentInterstitialAdRightNow
     * must either present it or report absence, which then starts the main activity. Without a
     * presenter nothing happens until one is set.
     */
    private void check() {
        Log.d(TAG, "check " + phase + " " + adState);
        if (phase != Phase.MainActivityStarted) {
            if (shouldStartMainActivity()) {
                if (adPresenter != null) {
                    Log.d(TAG, "startMainActivity");
                    // The phase is set before calling out, so any check reentered from the
                    // presenter's startMainActivity does nothing and the main activity is launched
                    // once.
                    phase = Phase.MainActivityStarted;
                    adPresenter.startMainActivity();
                }
            } else if (shouldPresentInterstitialAdRightNow()) {
                if (adPresenter != null) {
                    Log.d(TAG, "presentInterstitialAdRightNow");
                    adPresenter.presentInterstitialAdRightNow();
                }
            } else if (canPresentInterstitialAdIfPrepared()) {
                if (adPresenter != null) {
                        Log.d(TAG, "presentInterstitialAdIfAvailable");
                        adPresenter.presentInterstitialAdIfAvailable();
                }
            }
        }
    }

    private boolean shouldStartMainActivity() {
        boolean result = false;
        switch (adState) {
            case Dismissed:
                result = true;
                break;
            case Absent:
                // Absence alone starts the main activity only from the second timer's phase
                // onward; before that, the splash image stays up.
                if (phase == Phase.ShouldStartMainActivityIfNoAdAvailable
                        || phase == Phase.ShouldStartMainActivityIfNoAdPresented) {
                    result = true;
                }
                break;
            default:
                break;
        }
        return result;
    }

    private boolean shouldPresentInterstitialAdRightNow() {
        boolean result = false;
        switch (adState) {
            case Dismissed:
            case Presented:
            case Absent:
                break;
            default:
                // Only the final phase forces a show, for an ad that is unknown, requested or
                // probably prepared.
                if (phase == Phase.ShouldStartMainActivityIfNoAdPresented) {
                    result = true;
                }
                break;
        }
        return result;
    }

    private boolean canPresentInterstitialAdIfPrepared() {
        boolean result = false;
        switch (adState) {
            case Dismissed:
            case Presented:
            case Absent:
                break;
            default:
                // Any phase after the first allows an opportunistic show. Because this branch
                // follows the right-now one, in practice it covers the two middle phases.
                if (phase != Phase.ShowSplashImage) {
                    result = true;
                }
                break;
        }
        return result;
    }

    public SplashActivityScheduler() {
        // Defaults: 1000 ms to the first show chance, 2000 ms to the no-ad cutoff, and 5000 ms
        // after a request to the forced show.
        this(1000, 2000, 5000);
    }

    public void start() {
        // The Handler binds to the calling thread's Looper, so start must run on such a thread,
        // and the timers run there.
        handler = new Handler();
        handler.postDelayed(presentInterstitialAdIfAvailable, waitBeforePresentInterstitialAdIfAvailable);
        handler.postDelayed(startMainActivityIfInterstitialAdUnavailable, waitBeforeStartMainActivityIfInterstitialAdUnavailable);
    }

    public void setSplashAdPresenter(SplashAdPresenter adPresenter) {
        // Setting the same presenter again does nothing; setting a different one throws.
        if (this.adPresenter != null) {
            if (this.adPresenter != adPresenter) {
                throw new IllegalStateException("adPresenter cannot be modified once assigned");
            }
        } else {
            this.adPresenter = adPresenter;
            check();
        }
    }

}
