/*
 * Provides a fullscreen Flurry interstitial for a splash activity. `prepare` registers a listener
 * for the ad space with `FlurryAdUtil` and starts a fetch into a standalone FrameLayout. When the
 * ad arrives, the listener stores a Runnable that displays it and calls `onReceiveAd`. A failed
 * fetch and a closed ad are reported through the splash listener. `present` runs the stored
 * Runnable, so it returns false until an ad has arrived. `cancelLoading` does nothing.
 */
package com.velvanor.android.app.flurry.ad;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.velvanor.android.activity.AbstractSplashActivity;

public class SplashActivityFlurryInterstitial implements AbstractSplashActivity.AltInterstitial {
    private static final String TAG = "SplashActivityFlurryInterstitial";
    /**
     * When true, each callback and `prepare` are logged via `Log.d`.
     */
    public boolean loggingEnabled;
    /**
     * Null until `spaceDidReceiveAd` sets it; `present` depends on it.
     */
    private Runnable adPresenter;
    private String adSpace;

    @SuppressWarnings("unused")
    private SplashActivityFlurryInterstitial() {}
    public SplashActivityFlurryInterstitial(String adSpace) {
        this.adSpace = adSpace;
    }

    @Override
    public boolean prepare(final AbstractSplashActivity.AltInterstitialListener listener, final Activity activity) {
        logDebug("prepare");
        if(!FlurryAdUtil.getInstance().isReady()) {
            return false;
        }

        // This layout is not added to any view hierarchy here; it is passed as the container that
        // fetch and display require.
        final ViewGroup dummyAdLayout = new FrameLayout(activity);
        FlurryAdListener adListener = new FlurryAdListener () {
            @Override
            public void spaceDidReceiveAd(String adSpace) {
                logDebug("spaceDidReceiveAd: " + adSpace);
                adPresenter = new Runnable() {
                    @Override
                    public void run() {
                        // Uses the outer field, because the callback's `adSpace` parameter shadows
                        // it.
                        FlurryAds.displayAd(activity, SplashActivityFlurryInterstitial.this.adSpace, dummyAdLayout);
                    }
                };
                listener.onReceiveAd();
            }
            @Override
            public void spaceDidFailToReceiveAd(String adSpace) {
                logDebug("spaceDidFailToReceiveAd: " + adSpace);
                listener.onFailedToReceiveAd();
            }
            @Override
            public boolean shouldDisplayAd(String adSpace, FlurryAdType type) {
                logDebug("shouldDisplayAd: " + adSpace);
                // Always allows display, unlike the null listener in `FlurryAdUtil`.
                return true;
            }

            @Override
            public void onApplicationExit(String adSpace) {
                logDebug("onApplicationExit: " + adSpace);
            }
            @Override
            public void onAdClosed(String adSpace) {
                logDebug("onAdClosed: " + adSpace);
                // Closing the ad is reported as dismissal of the interstitial screen.
                listener.onDismissScreen();
            }
            @Override
            public void onAdClicked(String adSpace) {
                logDebug("onAdClicked: " + adSpace);
            }
            @Override
            public void onAdOpened(String adSpace) {
                logDebug("onAdOpened: " + adSpace);
            }
            @Override
            public void onRenderFailed(String adSpace) {
                logDebug("onRenderFailed: " + adSpace);
            }
            @Override
            public void onRendered(String adSpace) {
                logDebug("onRendered: " + adSpace);
            }
            @Override
            public void onVideoCompleted(String adSpace) {
                logDebug("onVideoCompleted: " + adSpace);
            }
        };

        // Registered before the fetch so the dispatcher finds it for this fetch's callbacks; it
        // replaces any listener already registered under the same ad space.
        FlurryAdUtil.getInstance().putAdListener(adSpace, adListener);
        FlurryAds.fetchAd(activity, adSpace, dummyAdLayout, FlurryAdSize.FULLSCREEN);

        // True means a fetch was started, not that an ad has loaded.
        return true;
    }
    @Override
    public boolean present() {
        if(!FlurryAdUtil.getInstance().isReady()) {
            return false;
        }
        if(adPresenter == null) {
            return false;
        }
        adPresenter.run();
        return true;
    }

    @Override
    public void cancelLoading() {
    }
    
    private void logDebug(String message) {
        if(loggingEnabled) {
            Log.d(TAG, message);
        }
    }
}
