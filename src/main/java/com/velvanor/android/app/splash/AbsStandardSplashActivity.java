/*
 * Base splash activity that chains its startup steps through callbacks. onStart calls track, which
 * by default skips tracking and goes to onFinishOrSkipTracking. That step starts the splash
 * scheduler once, unlocks features, runs the extra tasks, gets the advertising identifier to set
 * up the SG interstitial, and only then builds and assigns a splash ad presenter. The presenter
 * shows an interstitial only when this is not the first launch, ads are enabled and the factory
 * yields an ad. Either way, its startMainActivity callback launches the main activity and records
 * the launch. Subclasses supply the main activity intent and may override any step.
 */
package com.velvanor.android.app.splash;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.velvanor.android.app.ResUtil;
import com.velvanor.android.app.flurry.ad.FlurryAdSpaceHelper;
import com.velvanor.android.app.interstitialad.FlurryAdFactory;
import com.velvanor.android.app.interstitialad.GenericInterstitialAd;
import com.velvanor.android.app.interstitialad.GenericInterstitialAdFactory;
import com.velvanor.android.app.interstitialad.NullInterstitialAdFactory;
import com.velvanor.android.app.mopub.MoPubInterstitialAdFactory;
import com.velvanor.android.app.splash.ad.GenericSplashAdPresenter;
import com.velvanor.android.app.splash.ad.NullSplashAdPresenter;
import com.velvanor.android.app.splash.ad.SplashAdPresenter;
import com.velvanor.android.app.splash.util.OpenXTracker;
import com.velvanor.android.app.splash.util.SGInterstitialSetupHelper;
import com.velvanor.android.featuresunlock.FeaturesUnlockRequestOptions;
import com.velvanor.android.sgads.AdvertisingIdentifierManager;
import com.velvanor.android.sgads.IdentifierReceiver;

public abstract class AbsStandardSplashActivity extends BaseSplashActivity {

    /**
     * Record information that our app was launched at least once.
     */
    public interface FirstLaunchRecorder {
        boolean isFirstLaunch();
        void recordFirstLaunch();
    }

    /**
     * Stores a single boolean flag in SharedPreferences; by default the file is
     * "FirstLaunchRecorder" and the key is "didLaunch".
     */
    public static class FirstLaunchRecorderImpl implements FirstLaunchRecorder {

        private SharedPreferences preferences;
        private String didLaunchKey;

        private FirstLaunchRecorderImpl() {}
        public FirstLaunchRecorderImpl(Context context) {
            this(context, "FirstLaunchRecorder", "didLaunch");
        }
        public FirstLaunchRecorderImpl(Context context, String preferencesName, String didLaunchKey) {
            this(context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE), didLaunchKey);
        }
        public FirstLaunchRecorderImpl(SharedPreferences preferences,
                                       String didLaunchKey) {
            init(preferences, didLaunchKey);
        }

        protected void init(SharedPreferences preferences,
                            String didLaunchKey) {
            this.preferences = preferences;
            this.didLaunchKey = didLaunchKey;
        }

        @Override
        public boolean isFirstLaunch() {
            // The flag defaults to false, so on a fresh install, with no key stored, this returns
            // true.
            return !preferences.getBoolean(didLaunchKey, false);
        }

        @Override
        public void recordFirstLaunch() {
            // commit writes the flag synchronously before returning.
            preferences.edit().putBoolean(didLaunchKey, true).commit();
        }

    }

    public interface OpenXTrackerHooks {
        void onStartTracking();
        void onSkipTracking();
        void onFinishTracking();
    }

    private OpenXTracker.Runner openXTrackerRunner;
    private OpenXTrackerHooks openXTrackerHooks;
    private FirstLaunchRecorder firstLaunchRecorder;
    
    /**
     * By default, starting tracking finishes the splash activity, while skipping and finishing
     * both continue to the scheduler and ad steps.
     */
    protected OpenXTrackerHooks DefaultHooks = new OpenXTrackerHooks() {
        @Override
        public void onStartTracking() {
            finish();
        }

        @Override
        public void onSkipTracking() {
            onFinishOrSkipTracking();
        }

        @Override
        public void onFinishTracking() {
            onFinishOrSkipTracking();
        }
    };
    
    public AbsStandardSplashActivity() {
        // Instance field initializers run before the constructor body, so DefaultHooks is already
        // set when it is assigned here.
        openXTrackerHooks = DefaultHooks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewWithSplashImage();
    }

    protected String getHomeIconAppId() {
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        track();
    }

    protected OpenXTrackerHooks getOpenXTrackerHooks() {
        return openXTrackerHooks;
    }

    protected void setOpenXTrackerHooks(OpenXTrackerHooks hooks) {
        // Passing null restores the defaults, so the hooks field is never null.
        openXTrackerHooks = (null == hooks ? DefaultHooks : hooks);
    }

    protected boolean isReturningFromOpenXTrackingIntent(Intent intent) {
        if (intent != null) {
            Uri intentUri = intent.getData();
            if (null != intentUri) {
                // A return from tracking is recognised only by the data URI host "homeiconret"; an
                // intent with no data counts as not returning.
                return "homeiconret".equals(intentUri.getHost());
            }
        }
        return false;
    }

    protected void track() {
        // The default track skips tracking without calling reallyRunOpenXTracker; a subclass that
        // wants tracking overrides track to call it.
        openXTrackerHooks.onSkipTracking();
    }

    /**
     * On the first call, with no runner yet, an intent that is already a return fires the finish
     * hook. Otherwise a runner is made, and its continuation maps willSkip true to the skip hook
     * and false to the finish hook. If run reports that tracking started, the start hook fires,
     * which by default finishes this activity. Once a runner exists, a returning intent only runs
     * that runner's stored continuation.
     */
    protected void reallyRunOpenXTracker() {
        boolean returningFromOpenXTrackingIntent = isReturningFromOpenXTrackingIntent(getIntent());

        if (openXTrackerRunner == null) {
            if (returningFromOpenXTrackingIntent) {
                openXTrackerHooks.onFinishTracking();
                return;
            }
            openXTrackerRunner = newOpenXTrackerRunner(getHomeIconAppId());
            boolean didStartTracking = openXTrackerRunner.run(new OpenXTracker.Continuation() {
                @Override
                public void run(boolean willSkip) {
                    if (willSkip) {
                        openXTrackerHooks.onSkipTracking();
                    }
                    else {
                        openXTrackerHooks.onFinishTracking();
                    }
                }
            });
            if (didStartTracking) {
                openXTrackerHooks.onStartTracking();
            }
        }
        else if (returningFromOpenXTrackingIntent) {
            openXTrackerRunner.runContinuation();
        }
    }

    protected void onFinishOrSkipTracking() {
        // The null check makes the scheduler and feature unlock start once, even if both the skip
        // and finish paths are reached on the same activity.
        if (null == getSplashActivityScheduler()) {
            startSplashActivityScheduler();
            onStartSplashActivityScheduler();
        }
    }

    protected void onStartSplashActivityScheduler() {
        unlockFeatures();                                
    }

    protected FeaturesUnlockRequestOptions getFeaturesUnlockRequestOptions() {
        return null;
    }

    protected void unlockFeatures() {
        // By default the request options are null.
        unlockFeatures(getFeaturesUnlockRequestOptions(), new Runnable() {
            @Override
            public void run() {
                onFinishUnlockFeatures();
            }
        });
    }
    protected void onFinishUnlockFeatures() {
        performExtraTasksBeforeInterstitialAd(new Runnable() {
            @Override
            public void run() {
                prepareAndShowInterstitalOrJustWait();
            }
        });
    }

    protected boolean isAdvertisementEnabled() {
        return true;
    }

    public boolean shouldPresentAdvertisement() {
        // A first launch never shows an ad. For example, on a fresh install isFirstLaunch is true,
        // so buildSplashAdPresenter returns a NullSplashAdPresenter.
        return !isFirstLaunch() && isAdvertisementEnabled();
    }

    public SplashAdPresenter buildSplashAdPresenter() {
        SplashAdPresenter presenter;
        SplashAdPresenter.StartMainActivity startMainActivity = new SplashAdPresenter.StartMainActivity() {
            @Override
            public void startMainActivity() {
                AbsStandardSplashActivity.this.startMainActivity();
            }
        };
        if (!shouldPresentAdvertisement()) {
            presenter = new NullSplashAdPresenter(startMainActivity);
        }
        else {
            GenericInterstitialAdFactory factory = buildInterstitialAdFactory();
            GenericInterstitialAd ad = factory.newAd();
            // The factory returns null when it cannot make an ad, for example the MoPub factory
            // when the SDK class is missing; the null presenter then just starts the main
            // activity.
            if (null == ad) {
                presenter = new NullSplashAdPresenter(startMainActivity);
            }
            else {
                presenter = new GenericSplashAdPresenter(this,
                                                         ad,
                                                         startMainActivity);
            }
        }
        return presenter;
    }

    public GenericInterstitialAdFactory buildInterstitialAdFactory() {
        GenericInterstitialAdFactory factory;
        // The MoPub id from the string resource "mopub_id_splash" takes precedence, then the
        // Flurry ad space; with neither, a null factory is used.
        String adUnitId = ResUtil.getString(this, "mopub_id_splash", null);
        if (!TextUtils.isEmpty(adUnitId)) {
            factory = new MoPubInterstitialAdFactory(adUnitId);
        }
        else {
            adUnitId = FlurryAdSpaceHelper.getBackflipAdSpace(this);
            if (!TextUtils.isEmpty(adUnitId)) {
                factory = new FlurryAdFactory(adUnitId);
            }
            else {
                factory = new NullInterstitialAdFactory();
            }
        }
        return factory;
    }

    protected void performExtraTasksBeforeInterstitialAd(Runnable callback) {
        // By default the callback runs at once, on the same call stack.
        callback.run();
    }

    protected void setupSGInterstitial(final Runnable callback) {
        // The callback runs only after the identifier arrives, and the identifier becomes the SG
        // interstitial's client id before the subclass adds its own setup.
        AdvertisingIdentifierManager.getSharedManager().retrieveIdentifier(this, new IdentifierReceiver() {
            @Override
            public void onReceiveIdentifier(String advertisingIdentifier) {
                SGInterstitialSetupHelper helper = setupSGInterstitial().clientId(advertisingIdentifier);
                performExtraSetupForSGInterstitial(helper);
                callback.run();
            }
        });
    }
    protected void performExtraSetupForSGInterstitial(SGInterstitialSetupHelper setupHelper) {
    }

    protected void prepareAndShowInterstitalOrJustWait() {
        setupSGInterstitial(new Runnable() {
            @Override
            public void run() {
                // The presenter is built only at this point, so the first-launch check and the ad
                // factory choice reflect state after the features have been unlocked.
                getSplashAdPresenterAssigner().assign(
                        buildSplashAdPresenter());
            }
        });
    }

    abstract public Intent newIntentToStartMainActivity();
    public void startMainActivity() {
        startMainActivity(newIntentToStartMainActivity());
        // The launch is recorded only after the main activity is started, so the whole first
        // splash still counts as a first launch and the next launch can show an ad.
        getFirstLaunchRecorder().recordFirstLaunch();
        onStartMainActivity();
    }

    protected void onStartMainActivity() {
    }

    protected FirstLaunchRecorder getFirstLaunchRecorder() {
        // Created lazily on first use, so a subclass's override of newFirstLaunchRecorder takes
        // effect.
        if (firstLaunchRecorder == null) {
            firstLaunchRecorder = newFirstLaunchRecorder();
        }
        return firstLaunchRecorder;
    }
    protected FirstLaunchRecorder newFirstLaunchRecorder() {
        return new FirstLaunchRecorderImpl(this);
    }
    public boolean isFirstLaunch() {
        return getFirstLaunchRecorder().isFirstLaunch();
    }

}
