/*
 * Wraps a GenericInterstitialAd as a GenericExitAd, forwarding prepare, readiness and show.
 * Callbacks carry this wrapper instead of the inner ad, so ExitGuard can match them against the
 * ads in its slots.
 */
package com.velvanor.android.app.exitad;

import android.app.Activity;

import com.velvanor.android.app.interstitialad.GenericInterstitialAd;

public class GenericInterstitialExitAd implements GenericExitAd {
    GenericInterstitialAd ad;

    public GenericInterstitialExitAd(GenericInterstitialAd ad) {
        this.ad = ad;
    }

    @Override
    public boolean prepare(Activity activity, final PrepareListener listener) {
        return ad.prepare(activity, new GenericInterstitialAd.PrepareListener() {

            @Override
            public void onReceiveAd(GenericInterstitialAd ad) {
                listener.onReceiveAd(GenericInterstitialExitAd.this);
            }

            @Override
            public void onFailedToReceiveAd(GenericInterstitialAd ad) {
                listener.onFailedToReceiveAd(GenericInterstitialExitAd.this);
            }
        });
    }

    @Override
    public boolean isReadyToShow() {
        return ad.isReadyToShow();
    }

    @Override
    public boolean show(Activity activity, final ShowListener listener) {
        return ad.show(activity, new com.velvanor.android.app.interstitialad.GenericInterstitialAd.ShowListener() {

            @Override
            public void onDismiss(GenericInterstitialAd ad) {
                // An interstitial offers no exit choice, so every dismissal is Unknown and
                // ExitGuard follows it with its confirmation dialog.
                listener.onDismiss(GenericInterstitialExitAd.this, DismissState.Unknown);
            }

            @Override
            public void onLeaveApplication(GenericInterstitialAd ad) {
            }
        });
    }

    @Override
    public void destroy() {
        if (ad != null) {
            ad.destroy();
            // Cleared so a second destroy does nothing.
            ad = null;
        }
    }
}
