/*
 * Static factories for HomeIconAdView instances. The default application id is the package name
 * with any leading "test." removed. An OnLoadListener can be adapted into a full
 * HomeIconAdViewListener that forwards only successful loads, logs failures at debug level and
 * ignores leave events. These factories use the programmatic constructor, so nothing loads until
 * load() is called.
 */
package com.velvanor.android.homeiconad.sgapi;

import android.content.Context;
import android.util.Log;

import com.velvanor.android.homeiconad.HomeIconAdView;
import com.velvanor.android.homeiconad.HomeIconAdViewListener;

public class HomeIconAd {

    public static interface OnLoadListener {
        public void onLoad(HomeIconAdView adView);
    };

    /**
     * Unlike the request host, this keeps the whole package name, for example
     * "test.com.example.app" becomes "com.example.app".
     */
    private static String getDefaultApplicaitonId(Context context) {
        String packageId = context.getPackageName();
        String testPrefix = "test.";
        if(packageId.startsWith(testPrefix)) {
            return packageId.substring(testPrefix.length());
        }else {
            return packageId;
        }
    }
    public static HomeIconAdView newAdView(Context context) {
        return newAdView(context, getDefaultApplicaitonId(context));
    }
    public static HomeIconAdView newAdView(Context context, String applicationId) {
        return new HomeIconAdView(context, applicationId);
    }
    /**
     * The adapter calls onLoadListener without a null check, so passing null fails on the first
     * successful load.
     */
    private static HomeIconAdViewListener
    homeIconAdViewListenerFromOnLoadListener(final OnLoadListener onLoadListener) {
        return new HomeIconAdViewListener() {
            @Override
            public void onLoadAd(HomeIconAdView adView) {
                onLoadListener.onLoad(adView);
            }

            @Override
            public void onLeaveApplication(HomeIconAdView adView) {
            }

            @Override
            public void onFailedToLoadAd(HomeIconAdView adView, String errorDescription) {
                Log.d("HomeIconAd", "unable to load: " + errorDescription);
            }

        };
    }
    public static HomeIconAdView newAdView(Context context, OnLoadListener onLoadListener) {
        HomeIconAdView adView = newAdView(context);
        if(adView != null) {
            adView.setListener(homeIconAdViewListenerFromOnLoadListener(onLoadListener));
        }
        return adView;
    }
    public static HomeIconAdView newAdView(Context context, String applicationId,
                                                   OnLoadListener onLoadListener) {
        HomeIconAdView adView = newAdView(context, applicationId);
        if(adView != null) {
            adView.setListener(homeIconAdViewListenerFromOnLoadListener(onLoadListener));
        }
        return adView;
    }
}
