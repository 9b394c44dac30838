/*
 * Turns each interstitial ad from a GenericInterstitialAdFactory into a GenericInterstitialExitAd.
 */
package com.velvanor.android.app.exitad;

import com.velvanor.android.app.interstitialad.GenericInterstitialAd;
import com.velvanor.android.app.interstitialad.GenericInterstitialAdFactory;
import com.velvanor.android.app.interstitialad.NullInterstitialAd;

public class GenericInterstitialExitAdFactory implements ExitGuard.ExitAdFactory {
    private GenericInterstitialAdFactory adFactory;

    private GenericInterstitialExitAdFactory() {
    }

    public GenericInterstitialExitAdFactory(GenericInterstitialAdFactory adFactory) {
        this.adFactory = adFactory;
    }

    @Override
    public GenericExitAd newExitAd() {
        GenericInterstitialAd ad = adFactory.newAd();
        if (ad == null) {
            // A null from the inner factory is replaced by a NullInterstitialAd, so newExitAd
            // always returns a wrapper around a non-null ad.
            ad = new NullInterstitialAd();
        }
        return new GenericInterstitialExitAd(ad);
    }

}
