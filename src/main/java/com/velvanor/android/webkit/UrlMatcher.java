/*
 * Yes-or-no test on a URL, optionally using the filter's per-call context.
 */
package com.velvanor.android.webkit;

public interface UrlMatcher {
	public boolean matches(String url, UrlFilter.Context context);
}
