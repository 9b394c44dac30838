/*
 * Routes a URL to the first registered handler that claims it, in list order. An optional per-call
 * context is built before the dispatch and released after it. The result tells the WebView whether
 * the load was taken over.
 */
package com.velvanor.android.webkit;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class UrlFilter {
	private List<UrlHandler> uriHandlers = new ArrayList<UrlHandler>();
	
	public void registerUrlHandler(UrlHandler handler) {
		registerUrlHandler(handler, false);
	}
	
	public void registerUrlHandler(UrlHandler handler, boolean first) {
		if(first) {
			// Index 0 makes this handler consulted before all those already registered; duplicates
			// are allowed.
			uriHandlers.add(0, handler);
		}
		else {
			uriHandlers.add(handler);
		}
	}
	
	public boolean unregisterUrlHandler(UrlHandler handler) {
		// Removes the first equal entry and returns false when the handler was not registered.
		return uriHandlers.remove(handler);
	}
	
	public Context prepareContext(WebView view, String url) {
		return null;
	}
	
	protected void finalizeContext(Context context, WebView view, String url) {
	}
	
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	Context context = prepareContext(view, url);
    	try {
			return shouldOverrideUrlLoading(view, url, context);
    	}
    	finally {
    		// finally runs the cleanup even when a handler throws. The base prepareContext returns
    		// null, so the cleanup is skipped there.
    		if(context != null) {
    			finalizeContext(context, view, url);
    		}
    	}
    }
    
    public boolean shouldOverrideUrlLoading(WebView view, String url, Context context) {
    	boolean result = false;
    	for (UrlHandler handler : uriHandlers) {
			if(handler.canHandleUrl(view, url, context)) {
				handler.handleUrl(view, url, context);
				result = true;
				break;
			}
		}
    	return result;
    }
    
    public interface Context {
    }
}
