/*
 * Hosts the splash screen: a subclass starts one SplashActivityScheduler, then hands a
 * SplashAdPresenter to it through the inner SplashAdPresenterAssigner, which binds each presenter
 * to this activity. The assigner exists only after onCreate. Assigning needs the scheduler already
 * started, because the presenter reports to it right away. When the scheduler decides, the
 * presenter calls back into startMainActivity, which builds the intent, launches it, finishes the
 * splash and applies the transition. Subclasses can override the intent and transition hooks.
 */
package com.velvanor.android.app.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.velvanor.android.app.interstitialad.GenericInterstitialAd;
import com.velvanor.android.app.interstitialad.GenericInterstitialAdFactory;
import com.velvanor.android.app.splash.ad.GenericSplashAdPresenter;
import com.velvanor.android.app.splash.ad.SplashActivityScheduler;
import com.velvanor.android.app.splash.ad.SplashAdPresenter;
import com.velvanor.android.app.splash.util.OpenXTracker;
import com.velvanor.android.app.splash.util.SGInterstitialSetupHelper;
import com.velvanor.android.app.splash.util.SecretFeaturesHelper;
import com.velvanor.android.app.splash.util.SplashViewBuilder;
import com.velvanor.android.featuresunlock.FeaturesUnlockRequestOptions;

/**
 * Base splash activity that schedules an interstitial ad and then starts the main activity.
 */
public class BaseSplashActivity extends Activity {

    /**
     * Null until a start method runs, and set at most once, because a second start throws.
     */
    private SplashActivityScheduler scheduler;

    protected void startSplashActivityScheduler() {
        startSplashActivityScheduler(new SplashActivityScheduler());
    }

    /**
     * Accepts a preconfigured scheduler, for example one built with waits other than the 1000,
     * 2000 and 5000 ms defaults.
     */
    protected void startSplashActivityScheduler(SplashActivityScheduler scheduler) {
        if (this.scheduler != null) {
            throw new IllegalStateException("already started");
        }

        this.scheduler = scheduler;
        this.scheduler.start();
    }

    public SplashActivityScheduler getSplashActivityScheduler() {
        return scheduler;
    }

    /**
     * Returns null if called before onCreate, since the assigner is created there.
     */
    protected SplashAdPresenterAssigner getSplashAdPresenterAssigner() {
        return splashAdPresenterAssigner;
    }

    /**
     * Non-static so each assigner reaches its enclosing activity. Every overload funnels into
     * assign(SplashAdPresenter), turning a factory into an ad and an activity class into a
     * StartMainActivity callback along the way.
     */
    public class SplashAdPresenterAssigner {

        private BaseSplashActivity getActivity() {
            return BaseSplashActivity.this;
        }
        /**
         * The callback defers to the activity's startMainActivity, so subclass overrides of the
         * intent and transition hooks still apply.
         */
        private SplashAdPresenter.StartMainActivity newStartMainActivityForClass(final Class<? extends Activity> activityClass) {
            return new SplashAdPresenter.StartMainActivity() {
                @Override
                public void startMainActivity() {
                    getActivity().startMainActivity(activityClass);
                }
            };
        }

        public void assign(GenericInterstitialAdFactory factory, Class<? extends Activity> activityClass) {
            assign(factory, newStartMainActivityForClass(activityClass));
        }

        public void assign(GenericInterstitialAdFactory factory, SplashAdPresenter.StartMainActivity startMainActivity) {
            assign(factory.newAd(), startMainActivity);
        }

        public void assign(GenericInterstitialAd ad, Class<? extends Activity> activityClass) {
            assign(ad, newStartMainActivityForClass(activityClass));
        }

        public void assign(GenericInterstitialAd ad, SplashAdPresenter.StartMainActivity startMainActivity) {
            assign(new GenericSplashAdPresenter(getActivity(), ad, startMainActivity));
        }

        /**
         * The presenter is registered before prepareAd so that callbacks fired during preparation
         * find it when the scheduler re-checks. getSplashActivityScheduler must already be
         * non-null, or both calls fail.
         */
        public void assign(SplashAdPresenter presenter) {
            getSplashActivityScheduler()
                    .setSplashAdPresenter(presenter);
            presenter.prepareAd(getActivity().getSplashActivityScheduler());
        }

    }

    private SplashAdPresenterAssigner splashAdPresenterAssigner;

    protected void setContentViewWithSplashImage() {
        setContentView(new SplashViewBuilder(this).build());
    }

    protected OpenXTracker.Runner newOpenXTrackerRunner(String integrationCode) {
        // An empty or null integration code selects the single-argument tracker constructor.
        OpenXTracker tracker = TextUtils.isEmpty(integrationCode)
                ? new OpenXTracker(this)
                : new OpenXTracker(this, integrationCode);
        return new OpenXTracker.Runner(tracker);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must call through to this before using getSplashAdPresenterAssigner.
        splashAdPresenterAssigner = new SplashAdPresenterAssigner();
    }

    /**
     * Queries the unlocking of secret features.
     */
    protected boolean unlockFeatures(FeaturesUnlockRequestOptions options, Runnable onShow) {
        return SecretFeaturesHelper.queryUnlock(this, options, onShow);
    }

    /**
     * Prepare SGInterstitial
     */
    protected SGInterstitialSetupHelper setupSGInterstitial() {
        return new SGInterstitialSetupHelper(this).useCommonOptions();
    }

    public void startMainActivity(Class<? extends Activity> activityClass) {
        startMainActivity(newIntentToStartMainActivity(activityClass));
    }

    /**
     * Extend this to add extras to your Intent, for example.
     */
    protected Intent newIntentToStartMainActivity(Class<? extends Activity> activityClass) {
        return new Intent(this, activityClass);
    }

    /**
     * Finishing right after starting removes the splash from the back stack. The transition
     * override comes after startActivity and finish so that it applies to this transition.
     */
    public void startMainActivity(Intent intent) {
        startActivity(intent);
        finish();
        overridePendingTransitionForMainActivity();
    }

    /**
     * Extend this to set your animation for transiting to your main activity.
     */
    protected void overridePendingTransitionForMainActivity() {
        // Zero for both resources disables the enter and exit animations.
        overridePendingTransition(0, 0);
    }

}
