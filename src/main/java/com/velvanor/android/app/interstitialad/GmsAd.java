/*
 * Adapts the Google Mobile Ads InterstitialAd to GenericInterstitialAd. Each prepare builds a new
 * InterstitialAd with its own AdListenerProxy, which writes directly into the outer fields.
 * loadingAd tracks the latest request, and a successful load makes that ad preparedAd and its
 * proxy adListenerProxy. show then gives the show listener to that proxy, so dismiss and leave-app
 * callbacks reach whoever showed the ad.
 */
package com.velvanor.android.app.interstitialad;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * GmsAd.
 */
public class GmsAd implements GenericInterstitialAd {
    /**
     * Non-static so its callbacks can update loadingAd, preparedAd and adListenerProxy of the
     * owning GmsAd.
     */
    class AdListenerProxy extends AdListener {
        private AdListenerProxy() {
        }

        /**
         * Constructor.
         *
         * @param ad              {@link com.google.android.gms.ads.InterstitialAd}.
         * @param prepareListener {@link com.velvanor.android.app.interstitialad.GenericInterstitialAd.PrepareListener}.
         */
        private AdListenerProxy(InterstitialAd ad, PrepareListener prepareListener) {
            this.ad = ad;
            this.prepareListener = prepareListener;
        }

        private InterstitialAd ad;
        private PrepareListener prepareListener;

        void setShowListener(ShowListener showListener) {
            this.showListener = showListener;
        }

        private ShowListener showListener;

        @Override
        public void onAdLoaded() {
            // Clears loadingAd only when it still refers to this request, so a finished older load
            // does not erase a newer pending one.
            if (loadingAd == ad) {
                loadingAd = null;
            }
            // This is set even when a newer load is pending, so the last load to finish becomes
            // the shown ad, and its proxy gets the show listener.
            preparedAd = ad;
            adListenerProxy = this;
            if (prepareListener != null) {
                prepareListener.onReceiveAd(GmsAd.this);
            }
            prepareListener = null;
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // preparedAd is left as it is, so an ad loaded by an earlier prepare stays showable
            // after a later load fails.
            if (loadingAd == ad) {
                loadingAd = null;
            }
            if (prepareListener != null) {
                prepareListener.onFailedToReceiveAd(GmsAd.this);
            }
            prepareListener = null;
        }

        /**
         * Clearing the listener means only the first close is reported for each show call.
         */
        @Override
        public void onAdClosed() {
            if (showListener != null) {
                showListener.onDismiss(GmsAd.this);
            }
            showListener = null;
        }

        /**
         * The show listener is kept so the close that follows is still delivered.
         */
        @Override
        public void onAdLeftApplication() {
            if (showListener != null) {
                showListener.onLeaveApplication(GmsAd.this);
            }
        }

        @Override
        public void onAdOpened() {
        }
    }

    @SuppressWarnings("unused")
    private GmsAd() {
    }

    /**
     * Constructor.
     *
     * @param adUnitId ad unit ID issued by Google.
     */
    public GmsAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    private String adUnitId;

    private InterstitialAd loadingAd;
    private InterstitialAd preparedAd;

    private AdListenerProxy adListenerProxy;

    @Override
    public boolean prepare(Activity activity, final PrepareListener prepareListener) {
        if (TextUtils.isEmpty(adUnitId)) {
            return false;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd ad = new InterstitialAd(activity);
        ad.setAdUnitId(adUnitId);
        // Each load has its own proxy; adListenerProxy becomes it once this load has finished.
        AdListenerProxy proxy = new AdListenerProxy(ad, prepareListener);
        ad.setAdListener(proxy);
        // Overwrites any earlier pending request, whose proxy still reports to its own listener
        // when it finishes.
        this.loadingAd = ad;
        ad.loadAd(adRequest);
        return true;
    }

    @Override
    public void cancelPreparation() {
        if (loadingAd != null) {
        }
    }

    @Override
    public boolean isReadyToShow() {
        // Requires both a finished load and the SDK's own isLoaded check to be true.
        return preparedAd != null && preparedAd.isLoaded();
    }

    @Override
    public boolean show(Activity activity, final ShowListener showListener) {
        // Only the presence of a loaded ad is checked. adListenerProxy is assigned together with
        // preparedAd in onAdLoaded, so it is non-null here.
        if (preparedAd == null) {
            return false;
        }
        adListenerProxy.setShowListener(showListener);
        preparedAd.show();
        return true;
    }

    @Override
    public void destroy() {
        // After both references are dropped, isReadyToShow and show both return false.
        cancelPreparation();
        loadingAd = null;
        preparedAd = null;
    }
}
