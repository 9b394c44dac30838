package com.velvanor.android.app.interstitialad;

/**
 * Implementations may return null when no ad can be made.
 */
public interface GenericInterstitialAdFactory {
    /**
     * Get a new GenericInterstitialAd.
     * @return a new GenericInterstitialAd.
     */
    GenericInterstitialAd newAd();
}
