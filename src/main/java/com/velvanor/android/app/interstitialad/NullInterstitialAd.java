package com.velvanor.android.app.interstitialad;

import android.app.Activity;

/**
 * NullInterstitialAd.
 * <p/>
 * Stands in for a missing ad, e.g. in
 * {@link com.velvanor.android.app.interstitialad.AggregateInterstitialAdFactory}
 */
public class NullInterstitialAd implements GenericInterstitialAd {
    /**
     * Every method reports "not started" or "not ready" and no listener is ever called, so it only
     * ever loses inside an aggregate.
     */
    @Override
    public boolean prepare(Activity activity, PrepareListener prepareListener) {
        return false;
    }

    @Override
    public void cancelPreparation() {
    }

    @Override
    public boolean isReadyToShow() {
        return false;
    }

    @Override
    public boolean show(Activity activity, ShowListener showListener) {
        return false;
    }

    @Override
    public void destroy() {
        // Do nothing.
    }
}
