/*
 * Two-step contract: canHandleUrl decides, and handleUrl acts only when it returned true.
 */
package com.velvanor.android.webkit;

import android.webkit.WebView;

public interface UrlHandler {
	public boolean canHandleUrl(WebView view, String url, UrlFilter.Context context);
	public void handleUrl(WebView view, String url, UrlFilter.Context context);
}
