/*
 * Hands URLs that a matcher accepts to another app by firing a browsable VIEW intent from the
 * given activity. The filter asks canHandleUrl first and calls handleUrl only on a match. When
 * several matchers are given, any one of them accepting is enough.
 */
package com.velvanor.android.webkit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

public class OpenInBrowserUrlHandler implements UrlHandler {
	private Activity activity;
	private UrlMatcher matcher;
	
	public OpenInBrowserUrlHandler(Activity activity,
			UrlMatcher matcher) {
		this.activity = activity;
		this.matcher = matcher;
	}
	
	public OpenInBrowserUrlHandler(Activity activity,
			UrlMatcher[] matchers) {
		// A single matcher is used as is. Any other count, including zero, goes through
		// MatcherAggregate, and an empty array then matches nothing.
		this(activity,
				matchers.length == 1 ? matchers[0]
						: new MatcherAggregate(matchers));
	}
	
	public boolean canHandleUrl(WebView view, String url, UrlFilter.Context context) {
		return matcher.matches(url, context);
	}
	
	public void handleUrl(WebView view, String url, UrlFilter.Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	intent.addCategory(Intent.CATEGORY_BROWSABLE);
    	try {
    		activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}
	
	static class MatcherAggregate implements UrlMatcher {
		private UrlMatcher[] matchers;
		MatcherAggregate(UrlMatcher[] matchers) {
			this.matchers = matchers;
		}
		
		/**
		 * Matchers are tried in array order, and the first match stops the loop.
		 */
		public boolean matches(String url, UrlFilter.Context context) {
			boolean b = false;
			for (UrlMatcher matcher : matchers) {
				if(matcher.matches(url, context)) {
					b = true;
					break;
				}
			}
			return b;
		}
	}
}
