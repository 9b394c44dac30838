/*
 * A shared instance that sits between the FlurryAds SDK and per-ad-space listeners. `init`
 * installs one dispatcher as FlurryAds's single listener. The dispatcher forwards each callback to
 * the listener registered via `putAdListener` for that callback's ad space. If none is registered,
 * it forwards to a null listener that ignores events and refuses display. The class also delegates
 * init, sessions and readiness to `FlurryUtil`. `isReady` therefore needs both the FlurryAds class
 * to be loadable and `FlurryUtil` to be ready.
 */
package com.velvanor.android.app.flurry.ad;

import android.content.Context;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.velvanor.android.app.flurry.FlurryUtil;

import java.util.HashMap;
import java.util.Map;

public class FlurryAdUtil {
    /**
     * Callbacks that do nothing, so subclasses override only the ones they need; the default
     * `shouldDisplayAd` allows display.
     */
    public static class FlurryNullAdListener implements FlurryAdListener {
        @Override
        public void onAdClicked(String adSpace) {
        }
        @Override
        public void onAdClosed(String adSpace) {
        }
        @Override
        public void onAdOpened(String adSpace) {
        }
        @Override
        public void onApplicationExit(String adSpace) {
        }
        @Override
        public void onRenderFailed(String adSpace) {
        }
        @Override
        public void onRendered(String adSpace) {
        }
        @Override
        public void onVideoCompleted(String adSpace) {
        }
        @Override
        public boolean shouldDisplayAd(String adSpace, FlurryAdType type) {
            return true;
        }
        @Override
        public void spaceDidFailToReceiveAd(String adSpace) {
        }
        @Override
        public void spaceDidReceiveAd(String adSpace) {
        }
    }

    /**
     * 共有インスタンス
     */
    private static FlurryAdUtil sharedInstance = new FlurryAdUtil();
    public static FlurryAdUtil getInstance() { return sharedInstance; }

    /**
     * FlurryAds クラスが利用できるかどうか
     */
    private Boolean isFlurrySdkAvailable;
    public boolean isFlurrySdkAvailable() {
        if(isFlurrySdkAvailable != null) {
            return isFlurrySdkAvailable;
        }
        try {
            isFlurrySdkAvailable = (Class.forName("com.flurry.android.FlurryAds") != null);
        }
        catch(ClassNotFoundException e) {
            isFlurrySdkAvailable = false;
        }
        return isFlurrySdkAvailable;
    }
    
    /**
     * One listener per ad space, keyed by ad space; a later put for the same space replaces the
     * earlier one.
     */
    private Map<String, FlurryAdListener> listeners = new HashMap<String, FlurryAdListener>();
    private FlurryAdListener nullListener;
    private FlurryAdListener dispatcher;

    /**
     * Runs while `sharedInstance` is being initialized; if FlurryAds is absent, both fields stay
     * null and `init` never installs the dispatcher.
     */
    private FlurryAdUtil() {
        nullListener = createNullListener();
        dispatcher = createDispatcher();
    }
    private FlurryAdListener getNullableAdListener(String adSpace) {
        FlurryAdListener listener = getAdListener(adSpace);
        // Non-null whenever the SDK is present, so the dispatcher's calls never hit a missing
        // listener.
        return (listener != null) ? listener : nullListener;
    }

    private FlurryAdListener createNullListener() {
        if(!isFlurrySdkAvailable()) {
            return null;
        }
        return new FlurryNullAdListener() {
            @Override
            public boolean shouldDisplayAd(String adSpace, FlurryAdType type) {
                // Ad spaces with no registered listener are told not to display.
                return false;
            }
        };
    }

    private FlurryAdListener createDispatcher() {
        if(!isFlurrySdkAvailable()) {
            return null;
        }

        return new FlurryAdListener() {
            @Override
            public void spaceDidReceiveAd(String adSpace) {
                // The lookup happens on each callback, so a listener replaced after a fetch still
                // receives that fetch's result.
                getNullableAdListener(adSpace).spaceDidReceiveAd(adSpace);
            }
            @Override
            public void spaceDidFailToReceiveAd(String adSpace) {
                getNullableAdListener(adSpace).spaceDidFailToReceiveAd(adSpace);
            }
            @Override
            public boolean shouldDisplayAd(String adSpace, FlurryAdType type) {
                return getNullableAdListener(adSpace).shouldDisplayAd(adSpace, type);
            }
            @Override
            public void onVideoCompleted(String adSpace) {
                getNullableAdListener(adSpace).onVideoCompleted(adSpace);
            }
            @Override
            public void onRendered(String adSpace) {
                getNullableAdListener(adSpace).onRendered(adSpace);
            }
            @Override
            public void onRenderFailed(String adSpace) {
                getNullableAdListener(adSpace).onRenderFailed(adSpace);
            }
            @Override
            public void onApplicationExit(String adSpace) {
                getNullableAdListener(adSpace).onApplicationExit(adSpace);
            }
            @Override
            public void onAdOpened(String adSpace) {
                getNullableAdListener(adSpace).onAdOpened(adSpace);
            }
            @Override
            public void onAdClosed(String adSpace) {
                getNullableAdListener(adSpace).onAdClosed(adSpace);
            }
            @Override
            public void onAdClicked(String adSpace) {
                getNullableAdListener(adSpace).onAdClicked(adSpace);
            }

        };
    }

    /**
     * 初期化
     *
     * @param apiKey ApiKey
     */
    public void init(String apiKey) {
        // The dispatcher is installed whenever FlurryAds is loadable, even if `FlurryUtil`
        // rejected the key.
        FlurryUtil.getInstance().init(apiKey);
        if(isFlurrySdkAvailable()) {
            FlurryAds.setAdListener(dispatcher);
        }
    }

    ////////////////////////////////////////////////////////////////////
    // FlurryAgent
    ////////////////////////////////////////////////////////////////////
    /**
     * FlurryUtil onStartSession のラッパ
     */
    public void onStartSession(Context context) {
        FlurryUtil.getInstance().onStartSession(context);
    }

    /**
     * FlurryUtil onEndSession のラッパ
     */
    public void onEndSession(Context context) {
        FlurryUtil.getInstance().onEndSession(context);
    }

    /**
     * Flurry が利用できる状況かどうか
     */
    public boolean isReady() {
        return isFlurrySdkAvailable() && FlurryUtil.getInstance().isReady();
    }
    
    ////////////////////////////////////////////////////////////////////
    // Listener
    ////////////////////////////////////////////////////////////////////
    /**
     * 広告スペースに対応するリスナーを登録します
     */
    public void putAdListener(String adSpace, FlurryAdListener listener) {
        // Nothing in the shown code removes entries; each ad space keeps its latest listener.
        listeners.put(adSpace, listener);
    }
    public FlurryAdListener getAdListener(String adSpace) {
        return listeners.get(adSpace);
    }
}
