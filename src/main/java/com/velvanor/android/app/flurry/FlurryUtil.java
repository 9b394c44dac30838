/*
 * Wraps the Flurry analytics agent in one shared instance so that session and event calls do
 * nothing unless two things hold: the FlurryAgent class can be loaded, and a non-empty API key has
 * been stored. `init` stores the key only when both checks pass, and `isReady` re-checks both on
 * every call. `onStartSession`, `onEndSession` and `logEvent` therefore have effect only after
 * `init` (or `setApiKey`) has supplied a key.
 */
package com.velvanor.android.app.flurry;

import android.content.Context;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;

import java.util.Map;

public class FlurryUtil {
    /**
     * 共有インスタンス
     */
    private static FlurryUtil sharedInstance = new FlurryUtil();
    public static FlurryUtil getInstance() { return sharedInstance; }

    /**
     * FlurryAgent クラスが利用できるかどうか
     */
    private Boolean isFlurrySdkAvailable;
    public boolean isFlurrySdkAvailable() {
        if(isFlurrySdkAvailable != null) {
            return isFlurrySdkAvailable;
        }
        try {
            // `Class.forName` either returns a class or throws, so this yields true on success and
            // the catch below yields false.
            isFlurrySdkAvailable = (Class.forName("com.flurry.android.FlurryAgent") != null);
        }
        catch(ClassNotFoundException e) {
            isFlurrySdkAvailable = false;
        }
        return isFlurrySdkAvailable;
    }

    /**
     * ApiKey
     */
    private String apiKey;

    private FlurryUtil() {}
    /**
     * 初期化
     *
     * @param apiKey ApiKey
     */
    public void init(String apiKey) {
        if(!isFlurrySdkAvailable()) {
            return;
        }
        // `TextUtils.isEmpty` treats both null and "" as empty, so either leaves the key unset and
        // `isReady` false.
        if(TextUtils.isEmpty(apiKey)) {
            return;
        }
        setApiKey(apiKey);
    }

    ////////////////////////////////////////////////////////////////////
    // FlurryAgent
    ////////////////////////////////////////////////////////////////////
    /**
     * FlurryAgent#onStartSession のラッパ
     */
    public void onStartSession(Context context) {
        if(!isReady()) {
            return;
        }
        // Passes the stored key, which `isReady` has just confirmed is non-empty.
        FlurryAgent.onStartSession(context, apiKey);
    }

    /**
     * FlurryAgent#onEndSession のラッパ
     */
    public void onEndSession(Context context) {
        if(!isReady()) {
            return;
        }
        FlurryAgent.onEndSession(context);
    }

    /**
     * 初期化に渡す ApiKey
     */
    public void setApiKey(String apiKey) { this.apiKey = apiKey; }
    public String getApiKey() { return apiKey; }

    /**
     * Flurry が利用できる状況かどうか
     */
    public boolean isReady() {
        // `setApiKey` bypasses the checks in `init`, so readiness is judged here from the key
        // actually stored.
        return isFlurrySdkAvailable() && !TextUtils.isEmpty(getApiKey());
    }

    /**
     * イベントをログ
     */
    public void logEvent(String eventName, Map<String, String> parameters) {
        if(!isReady()) {
            return;
        }
        FlurryAgent.logEvent(eventName, parameters);
    }
}
