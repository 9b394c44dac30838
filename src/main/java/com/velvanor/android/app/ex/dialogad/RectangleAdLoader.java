/*
 * Keeps at most one rectangle banner ad, loading it on demand and handing it out once loaded.
 * rectangleAd has three states: null (none), set but not loaded (loading), and loaded; prepare
 * starts a load only from null. take returns the loaded ad without clearing the field, so the same
 * instance comes back until release or destroy frees it.
 */
package com.velvanor.android.app.ex.dialogad;

import android.util.Log;

import com.velvanor.android.app.bannerad.GenericBannerAd;

public class RectangleAdLoader {
    private static final String TAG = "RectangleAdLoader";

    public interface AdFactory {
        GenericBannerAd newAd();
    }

    private AdFactory adFactory;

    GenericBannerAd rectangleAd;

    private RectangleAdLoader() {
    }

    public RectangleAdLoader(AdFactory factory) {
        adFactory = factory;
    }

    private boolean isPrepared(GenericBannerAd ad) {
        return ad == null ? false : ad.isLoaded();
    }

    public void prepare() {
        if (isPrepared(rectangleAd)) {
            Log.d(TAG, "prepare: loaded");
            return;
        }

        if (rectangleAd != null) {
            Log.d(TAG, "prepare: loading");
            return;
        }

        rectangleAd = adFactory.newAd();
        if (rectangleAd != null) {
            rectangleAd.setLoadListener(bannerAdLoadListener);
            rectangleAd.load();
            Log.d(TAG, "prepare: load");
        }
    }

    public GenericBannerAd take() {
        if (!isPrepared(rectangleAd)) {
            return null;
        }
        Log.d(TAG, "take: taken");
        return rectangleAd;
    }

    public void release(GenericBannerAd ad) {
        // Only the ad currently held is destroyed; any other ad passed in is left alone.
        if (ad != null && ad == rectangleAd) {
            destroy(rectangleAd);
            rectangleAd = null;
        }
    }

    private void destroy(GenericBannerAd ad) {
        if (ad != null) {
            ad.destroy();
        }
    }

    public void destroy() {
        destroy(rectangleAd);
        rectangleAd = null;
    }

    private GenericBannerAd.LoadListener bannerAdLoadListener = new GenericBannerAd.LoadListener() {
        @Override
        public void onLoaded(GenericBannerAd ad) {
            Log.d(TAG, "onLoaded");
        }

        @Override
        public void onFailed(GenericBannerAd ad) {
            Log.d(TAG, "onFailed");
            // Clearing the slot lets the next prepare create a fresh ad instead of waiting on the
            // failed one.
            if (rectangleAd == ad) {
                rectangleAd = null;
            }
            ad.destroy();
        }
    };

}
