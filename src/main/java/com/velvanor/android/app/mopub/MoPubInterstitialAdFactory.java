/*
 * Creates a MoPubInterstitialAd for a fixed ad unit id, or returns null when the id is null or
 * empty or the MoPub view class cannot be loaded. Callers must handle the null.
 */
package com.velvanor.android.app.mopub;

import android.text.TextUtils;

import com.velvanor.android.app.interstitialad.GenericInterstitialAd;
import com.velvanor.android.app.interstitialad.GenericInterstitialAdFactory;

public class MoPubInterstitialAdFactory implements GenericInterstitialAdFactory {

    private String adUnitId;

    private MoPubInterstitialAdFactory() {}
    public MoPubInterstitialAdFactory(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public GenericInterstitialAd newAd() {
        if (!TextUtils.isEmpty(adUnitId) && MopubUtil.isSdkAvailable()) {
            return new MoPubInterstitialAd(adUnitId);
        }
        else  {
            return null;
        }
    }

}
