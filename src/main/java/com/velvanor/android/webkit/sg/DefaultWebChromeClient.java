/*
 * Mirrors the WebView's page-load progress into the hosting activity's progress indicator.
 */
package com.velvanor.android.webkit.sg;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class DefaultWebChromeClient extends WebChromeClient {
	private Activity activity;
	
	public DefaultWebChromeClient(Activity activity) {
		this.activity = activity;
	}
	
	protected Activity getActivity() {
		return this.activity;
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		Activity activity = getActivity();
		// WebView reports 0 to 100 while Activity.setProgress spans 0 to 10000, so 50 becomes
		// 5000.
		activity.setProgress(newProgress * 100);
	}
}
