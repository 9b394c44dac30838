/*
 * Keeps at most one interstitial loading and one prepared. prepare destroys any pending load and
 * starts a new one, giving it its own AdListenerProxy. When that load succeeds, the proxy promotes
 * it to preparedAd, destroying any older prepared ad, and stores itself as adListenerProxy. show
 * gives the show listener to that proxy, shows the ad and clears preparedAd. The dismiss callback
 * then notifies the listener and destroys the ad. The inner proxy is non-static and reads and
 * writes the outer fields directly.
 */
package com.velvanor.android.app.mopub;

import android.app.Activity;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.velvanor.android.app.interstitialad.GenericInterstitialAd;

public class MoPubInterstitialAd implements GenericInterstitialAd {

    class AdListenerProxy implements MoPubInterstitial.InterstitialAdListener {

        private PrepareListener prepareListener;
        private ShowListener showListener;

        public AdListenerProxy(PrepareListener l) {
            prepareListener = l;
        }

        void setShowListener(ShowListener l) {
            showListener = l;
        }

        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            // Only the interstitial that is still the current load gets promoted. A callback for
            // an interstitial that is no longer loadingAd leaves the fields alone but still
            // reports to its own prepare listener below.
            if (loadingAd == interstitial) {
                loadingAd = null;
                if (preparedAd != null) {
                    preparedAd.destroy();
                }
                preparedAd = interstitial;
                // Remembered so that show can reach the show listener slot of the proxy belonging
                // to the prepared ad.
                adListenerProxy = this;
            }
            if (prepareListener != null) {
                prepareListener.onReceiveAd(MoPubInterstitialAd.this);
                prepareListener = null;
            }
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial,
                                         MoPubErrorCode errorCode) {
            // The failed load is destroyed; preparedAd is untouched, so an ad prepared earlier
            // stays ready to show.
            if (loadingAd == interstitial) {
                loadingAd.destroy();
                loadingAd = null;
            }
            if (prepareListener != null) {
                prepareListener.onFailedToReceiveAd(MoPubInterstitialAd.this);
                prepareListener = null;
            }
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
            
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            if (showListener != null) {
                showListener.onDismiss(MoPubInterstitialAd.this);
            }
            showListener = null;
            // The interstitial is destroyed after dismissal whether or not a show listener was
            // set.
            interstitial.destroy();
        }
    }

    private String adUnitId;
    private MoPubInterstitial loadingAd;
    private MoPubInterstitial preparedAd;
    private AdListenerProxy adListenerProxy;

    private MoPubInterstitialAd() {}
    MoPubInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public boolean prepare(Activity activity,
                           PrepareListener prepareListener) {
        // Each prepare call makes a new proxy, so callbacks for an earlier load go to that load's
        // own listener. A load still pending is dropped.
        cancelPreparation();
        loadingAd = new MoPubInterstitial(activity, adUnitId);
        loadingAd.setInterstitialAdListener(new AdListenerProxy(prepareListener));
        loadingAd.load();
        return true;
    }

    @Override
    public void cancelPreparation() {
        if (loadingAd != null) {
            loadingAd.destroy();
            loadingAd = null;
        }
    }

    @Override
    public boolean isReadyToShow() {
        return preparedAd != null;
    }

    @Override
    public boolean show(Activity activity,
                        ShowListener showListener) {
        if (!isReadyToShow()) return false;

        // adListenerProxy is the proxy of the load that produced preparedAd. A shown ad is no
        // longer prepared; it is destroyed once dismissed.
        adListenerProxy.setShowListener(showListener);
        boolean shown = preparedAd.show();
        // If show returns false, preparedAd is kept and isReadyToShow stays true, so the caller
        // can try again.
        if (shown) {
            preparedAd = null;
        }
        return shown;
    }

    @Override
    public void destroy() {
        cancelPreparation();
        if (loadingAd != null) {
            loadingAd.destroy();
            loadingAd = null;
        }
        // A prepared ad that was never shown is destroyed here. An ad that was already shown is no
        // longer in preparedAd; it is destroyed on dismissal.
        if (preparedAd != null) {
            preparedAd.destroy();
            preparedAd = null;
        }
    }

}
