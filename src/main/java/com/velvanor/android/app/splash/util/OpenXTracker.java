/*
 * Decides whether to start an installation notice through HomeIconInstallationUtil, and orders
 * follow-up work around it. OpenXTracker resolves an app id when it is built, from the current
 * activity's manifest meta-data or else from the package name. track() starts the notice only when
 * that id is non-empty and the util says to notify. Runner wraps track() so that a caller's
 * continuation either runs at once or waits until the caller invokes runContinuation.
 */
package com.velvanor.android.app.splash.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.velvanor.android.homeiconad.sgapi.HomeIconInstallationUtil;

public class OpenXTracker {
	public static interface Continuation {
		public void run(boolean success);
	}
	
	public static class Runner {
		private OpenXTracker tracker;
		private Continuation continuation;
		/**
		 * Stands in for a null continuation, so run() can store one and call it without null
		 * checks.
		 */
		private static final Continuation NullContinuation = new Continuation() {
			public void run(boolean success) {
			}
		};
		
		public Runner(OpenXTracker tracker) {
			this.tracker = tracker;
		}
		
		public void runContinuation() {
			runContinuation(false);
		}
		
		/**
		 * The field is cleared before the call, so a stored continuation runs at most once, even
		 * if this is called again from inside the continuation itself.
		 */
		public void runContinuation(boolean success) {
			if (this.continuation != null) {
				Continuation c = this.continuation;
				this.continuation = null;
				c.run(success);
			}
		}
		
		public boolean run(Continuation continuation) {
			boolean result;
			
			if (continuation == null) {
				continuation = NullContinuation;
			}
			if (tracker.track()) {
				// Kept until runContinuation() is called
				this.continuation = continuation;
				result = true;
			} else {
				continuation.run(true);
				result = false;
			}
			
			return result;
		}
	} // class
	
	private OpenXTracker() {
	}
	
	private Context context;

	public OpenXTracker(Context context) {
		this.context = context;
		// context must be assigned before this call, because the default id lookup reads it.
		setHomeIconAppId(getDefaultHomeIconAppIdForCurrentApplication());
	}
	
	public OpenXTracker(Context context, String homeIconAppId) {
		this.context = context;
		setHomeIconAppId(homeIconAppId);
	}
	
	private String homeIconAppId;
	private void setHomeIconAppId(String appId) {
		homeIconAppId = appId;
	}
	
	public boolean track() {
		boolean result = false;
		// Both conditions must hold, so an empty or null id never launches anything; if no
		// activity can handle the launch, the result is false instead of an exception.
		if (!TextUtils.isEmpty(homeIconAppId) && HomeIconInstallationUtil.shouldNotifyInstallation(context)) {
			try {
				HomeIconInstallationUtil.launchBrowserToNotifyInstallation(context, homeIconAppId);
				result = true;
			} catch (ActivityNotFoundException ex) {
				result = false;
			}
		}
		return result;
	}

	public String getDefaultHomeIconAppIdForCurrentApplication() {
		String appId = extractHomeIconAppIdFromMetadata();
		if (appId == null) {
			String packageName = context.getPackageName();
			// Example: "test.com.example.app" becomes "com.example.app", because substring(5)
			// drops exactly the five characters of "test.".
			if (packageName.startsWith("test.")) {
				// Strip the "test." prefix
				packageName = packageName.substring(5);
			}
			appId = packageName;
		}
		return appId;
	}
	
	private String extractHomeIconAppIdFromMetadata() {
		// Names the context's own class as an activity of this application, so meta-data is found
		// only when the context is a manifest-declared activity.
		ComponentName componentName = new ComponentName(
				context.getApplicationContext(),
				context.getClass().getName()
				);

		return extractHomeIconAppIdFromMetadata(componentName);
	}
	
	private String extractHomeIconAppIdFromMetadata(ComponentName componentName) {
		String appId = null;
		Bundle bundle = extractMetadataBundle(componentName);
		if (bundle != null) {
			// A missing key yields null, which makes the caller fall back to the package name.
			appId = bundle.getString("homeicon_app_id");
		}
		return appId;
	}
	
	private Bundle extractMetadataBundle(ComponentName componentName) {
		Bundle meta = null;

		ActivityInfo info;
		try {
			info = context.getApplicationContext().getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown component yields null rather than an exception, which leads to the same
			// package-name fallback.
			return null;
		}
		
		if (info.metaData != null) {
			meta = info.metaData;
		}

		return meta;
	}

}
