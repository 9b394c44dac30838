/*
 * Creates a GmsAd for a fixed ad unit ID, or returns null when the ID is empty; the aggregate
 * factory then substitutes a NullInterstitialAd.
 */
package com.velvanor.android.app.interstitialad;

import android.text.TextUtils;

public class GmsAdFactory implements GenericInterstitialAdFactory {
    @SuppressWarnings("unused")
    private GmsAdFactory() {
    }

    /**
     * Constructor.
     *
     * @param adUnitId ad unit ID issued by Google.
     */
    public GmsAdFactory(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    private String adUnitId;

    @Override
    public GenericInterstitialAd newAd() {
        return TextUtils.isEmpty(adUnitId) ? null : new GmsAd(adUnitId);
    }
}
