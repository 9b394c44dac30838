// Stand-in for the Flurry Ads SDK (not served): no ad space ever fills; a fetch answers spaceDidFailToReceiveAd later on the main looper through the registered listener.
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import common.dbgutil.Loj;

public class FlurryAds {
	private static final String TAG = "FlurryAds";
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static FlurryAdListener adListener;

	public static void setAdListener(FlurryAdListener listener) {
		adListener = listener;
	}

	public static void fetchAd(Context context, final String adSpace, ViewGroup viewGroup, FlurryAdSize size) {
		Loj.d(TAG, "fetchAd " + adSpace + " " + size + ": no fill");
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				FlurryAdListener listener = adListener;
				if (listener != null) {
					listener.spaceDidFailToReceiveAd(adSpace);
				}
			}
		});
	}

	public static boolean isAdReady(String adSpace) {
		return false;
	}

	/** Nothing was fetched, so there is nothing to render. */
	public static void displayAd(Context context, final String adSpace, ViewGroup viewGroup) {
		Loj.d(TAG, "displayAd " + adSpace + ": no ad");
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				FlurryAdListener listener = adListener;
				if (listener != null) {
					listener.onRenderFailed(adSpace);
				}
			}
		});
	}

	/** No ad view is ever added to the container, so there is none to remove. */
	public static void removeAd(Context context, String adSpace, ViewGroup viewGroup) {
		Loj.d(TAG, "removeAd " + adSpace);
	}
}
