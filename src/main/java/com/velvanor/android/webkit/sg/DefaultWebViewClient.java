/*
 * Builds a WebViewClient that sends selected URLs out of the WebView to other apps and lets the
 * WebView load the rest. A CustomUrlFilter makes a FilterContext holding the parsed Uri for each
 * navigation. The matchers cast the context to FilterContext and read that Uri instead of parsing
 * the URL again. The factory methods assemble the matcher list and pass it to a single
 * CustomUrlHandler registered on the filter.
 */
package com.velvanor.android.webkit.sg;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvanor.android.webkit.HttpsAndMarketUrlMatcher;
import com.velvanor.android.webkit.OpenInBrowserUrlHandler;
import com.velvanor.android.webkit.UrlFilter;
import com.velvanor.android.webkit.UrlMatcher;

import java.util.ArrayList;
import java.util.List;

public class DefaultWebViewClient extends WebViewClient {
	
	public static DefaultWebViewClient webviewClientWithDefaultFilter(Activity activity) {
		return webviewClientWithDefaultFilter(activity, false);
	}
	
	public static DefaultWebViewClient webviewClientWithDefaultFilter(Activity activity,
			boolean decodeRdq) {
		return webviewClientWithDefaultFilter(activity, decodeRdq, null);
	}
	
	public static DefaultWebViewClient webviewClientWithDefaultFilter(Activity activity,
			boolean decodeRdq, UrlMatcher[] additional) {
		UrlMatcher[] filteredMatchers = createMatchersArray(decodeRdq, additional);
		
		return new DefaultWebViewClient(activity, filteredMatchers);
	}
	
	/**
	 * The order is fixed: first the https/market matcher, then the fragment matcher when decodeRdq
	 * is set, then any additional ones. A null additional array adds none.
	 */
	public static UrlMatcher[] createMatchersArray(boolean decodeRdq, UrlMatcher[] additional) {
		List<UrlMatcher> matchers = new ArrayList<UrlMatcher>();
		matchers.add(new CustomHttpsAndMarketUrlMatcher());
		if(decodeRdq) {
			// URLs whose fragment starts with "__" are opened externally
			matchers.add(new UrlMatcher() {
				
				@Override
				public boolean matches(String url, UrlFilter.Context context) {
					Uri uri = ((FilterContext)context).getUri();
					// The encoded fragment is tested, so an escaped underscore such as %5F does
					// not count toward the "__" prefix.
					String encodedFragment = uri.getEncodedFragment();
					return encodedFragment != null && encodedFragment.startsWith("__");
				}
			});
		}
		
		if(additional != null) {
			for (UrlMatcher matcher : additional) {
				matchers.add(matcher);
			}
		}
		
		UrlMatcher[] filteredMatchers = new UrlMatcher[matchers.size()];
		matchers.toArray(filteredMatchers);
		return filteredMatchers;
	}
	
	private Activity activity;
	private UrlFilter urlFilter;
	
	/**
	 * The array is used as given. Calling this constructor directly skips createMatchersArray, so
	 * the https/market matcher is present only if the caller included it.
	 */
	public DefaultWebViewClient(Activity activity, UrlMatcher[] additional) {
		this.activity = activity;
		this.urlFilter = new CustomUrlFilter();
		this.urlFilter.registerUrlHandler(new CustomUrlHandler(activity, additional));
	}
	
	protected Activity getActivity() {
		return this.activity;
	}
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url){
    	return urlFilter.shouldOverrideUrlLoading(view, url);
    }
    
    static class CustomHttpsAndMarketUrlMatcher extends HttpsAndMarketUrlMatcher {
    	private CustomHttpsAndMarketUrlMatcher() {
        }
        
        /**
         * Reuses the Uri the filter already parsed. This works only with a FilterContext, which
         * CustomUrlFilter supplies.
         */
        public Uri uriFromUrlString(String url, UrlFilter.Context context) {
    		return ((FilterContext)context).getUri();
    	}
    }
    
    static class CustomUrlHandler extends OpenInBrowserUrlHandler {
    	public CustomUrlHandler(Activity activity, UrlMatcher[] additional) {
    		super(activity, additional);
    	}
    }
    
    static class CustomUrlFilter extends UrlFilter {
    	private CustomUrlFilter() {
        }
        
        public Context prepareContext(WebView view, String url) {
    		return new FilterContext(url);
    	}
    }
    
    public static class FilterContext implements UrlFilter.Context {
    	private Uri uri;
    	FilterContext(String url) {
    		this.uri = Uri.parse(url);
    	}
    	
    	public Uri getUri() {
    		return uri;
    	}
    };
}
