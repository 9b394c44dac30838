/*
 * Creates MoPub banners for rectangle slots, returning null for a null or empty ad unit id. Unlike
 * the interstitial factory, it does not check that the SDK is available.
 */
package com.velvanor.android.app.mopub;

import android.content.Context;
import android.text.TextUtils;

import com.mopub.mobileads.MoPubView;
import com.velvanor.android.app.bannerad.GenericBannerAd;

public class MoPubRectangleAdUtil {

    public static GenericBannerAd newAd(Context context, String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return null;
        }
        else {
            return new RectangleAd(context, adUnitId);
        }
    }

    public static class RectangleAd extends MoPubBannerAd {
        
        public RectangleAd(Context context, String adUnitId) {
            super(context, adUnitId);
        }

        @Override
        public void onBannerLoaded(MoPubView banner) {
            // Autorefresh is turned off on load so the banner keeps the creative it first
            // received. The base class then marks it loaded and notifies the load listener.
            banner.setAutorefreshEnabled(false);
            super.onBannerLoaded(banner);
        }
    }

}
