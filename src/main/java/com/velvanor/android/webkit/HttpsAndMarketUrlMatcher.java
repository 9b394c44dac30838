/*
 * Accepts a URL only when its parsed scheme is exactly https or market. Subclasses can change how
 * the string becomes a Uri.
 */
package com.velvanor.android.webkit;

import android.net.Uri;

public class HttpsAndMarketUrlMatcher implements UrlMatcher {
	public boolean matches(String url, UrlFilter.Context context) {
		Uri uri = uriFromUrlString(url, context);
		String scheme = uri.getScheme();
		return "https".equals(scheme) || "market".equals(scheme);
	}
	
	public Uri uriFromUrlString(String url, UrlFilter.Context context) {
		return Uri.parse(url);
	}
}
