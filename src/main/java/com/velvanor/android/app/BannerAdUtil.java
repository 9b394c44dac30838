/*
 * Picks one banner AdManager backend from a Config, checking in a fixed order: an AdMob mediation
 * id, then a Mopub unit id, then a Flurry API key. Any unusable config yields null, and each
 * specific cause is logged as a warning.
 */
package com.velvanor.android.app;

import android.content.Context;
import android.text.TextUtils;

import com.velvanor.android.app.flurry.ad.AdManagerFlurryBackend;
import com.velvanor.android.app.flurry.ad.FlurryAdSpaceHelper;
import com.velvanor.android.app.mopub.AdManagerMopubBackend;
import com.velvanor.android.easyadkit.AdManager;

public class BannerAdUtil {

	private static final String TAG = "BannerAdUtil";


	
	/**
	 * Public fields filled in by the app; adViewContainerId must be nonzero for any ad network to
	 * be built.
	 */
	public static class Config {
		public int adViewContainerId;
        public String admobMediationId;
    	public String mopubUnitId;
    	public String flurryApiKey;
    	public String flurryAdSpace;
	}

	public static AdManager.Backend newAdManagerBackend(Config config) {
		// Passes a null context, which only matters on the Flurry path when flurryAdSpace is
		// empty.
		return newAdManagerBackend(null, config);
	}
	

	public static AdManager.Backend newAdManagerBackend(Context context, Config config) {
        // An AdMob id takes precedence and always yields null, even when a Mopub id or a Flurry
        // key is also set.
        if (!TextUtils.isEmpty(config.admobMediationId)) {
            if (config.adViewContainerId == 0) {
                android.util.Log.w(TAG, "adViewContainerId is 0!");
                return null;
            }
            android.util.Log.w(TAG, "admob banner mediation is no longer supported!");
            return null;
        }
        else if (!TextUtils.isEmpty(config.mopubUnitId)) {
            if (config.adViewContainerId == 0) {
                android.util.Log.w(TAG, "adViewContainerId is 0!");
                return null;
            }
            return new AdManagerMopubBackend(config.mopubUnitId, config.adViewContainerId);
        }
        else if (!TextUtils.isEmpty(config.flurryApiKey)) {
            if (config.adViewContainerId == 0) {
                android.util.Log.w(TAG, "adViewContainerId is 0!");
                return null;
            }
            String adSpace = config.flurryAdSpace;
            // Falls back to an ad space derived from the context; if that is empty too, no backend
            // is built.
            if (TextUtils.isEmpty(adSpace)) {
                adSpace = FlurryAdSpaceHelper.getBannerAdSpace(context);
            }
            if (TextUtils.isEmpty(adSpace)) {
                android.util.Log.w(TAG, "flurryAdSpace is empty!");
                return null;
            }
            return new AdManagerFlurryBackend(adSpace, config.adViewContainerId);
        }
        else {
            // Null when no network is configured at all.
            return null;
        }
	}
}
