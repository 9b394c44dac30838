package com.velvanor.android.app.interstitialad;

/**
 * NullInterstitialAdFactory.
 * <p/>
 * Factory that never creates an ad.
 */
public class NullInterstitialAdFactory implements GenericInterstitialAdFactory {
    /**
     * Returns null, which AggregateInterstitialAdFactory turns into a NullInterstitialAd.
     */
    @Override
    public GenericInterstitialAd newAd() {
        return null;
    }
}
