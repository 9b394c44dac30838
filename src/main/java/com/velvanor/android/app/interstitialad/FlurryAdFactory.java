/*
 * Builds FlurryAds that share one Util for a single ad space. When the ad space is empty or the
 * Flurry SDK is unavailable, adUtil stays null and newAd returns null.
 */
package com.velvanor.android.app.interstitialad;

import android.text.TextUtils;

import com.velvanor.android.app.flurry.ad.FlurryAdUtil;

public class FlurryAdFactory implements GenericInterstitialAdFactory {
    @SuppressWarnings("unused")
    private FlurryAdFactory() {
    }

    /**
     * Constructor.
     *
     * @param adSpace ad space.
     */
    public FlurryAdFactory(String adSpace) {
        if (TextUtils.isEmpty(adSpace)) {
            return;
        }

        if (!FlurryAdUtil.getInstance().isFlurrySdkAvailable()) {
            return;
        }

        // The Flurry listener is registered once here, not once per ad.
        this.adUtil = new FlurryAd.Util(adSpace);
        this.adUtil.activateListener();
    }

    private FlurryAd.Util adUtil;

    @Override
    public GenericInterstitialAd newAd() {
        return adUtil == null ? null : new FlurryAd(adUtil);
    }
}
