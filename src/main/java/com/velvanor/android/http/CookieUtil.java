/*
 * Copies the cookies that Android's CookieManager holds for the request URI into the request's
 * Cookie header, replacing any existing header; the shorter overload uses the process-wide
 * CookieManager instance.
 */
package com.velvanor.android.http;

import android.webkit.CookieManager;

import org.apache.http.client.methods.HttpRequestBase;

public class CookieUtil {
    public static void setHttpRequestCookieUsingAndroidCookieManager(HttpRequestBase request, CookieManager manager) {
        request.setHeader("Cookie", manager.getCookie(request.getURI().toString()));
    }
    
    public static void setHttpRequestCookieUsingAndroidCookieManager(HttpRequestBase request) {
        setHttpRequestCookieUsingAndroidCookieManager(request, CookieManager.getInstance());
    }
}
