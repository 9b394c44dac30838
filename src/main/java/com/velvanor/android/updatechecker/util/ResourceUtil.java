/*
 * Looks up library strings by name in the host app's resources. Each key gets the prefix
 * "UpdateChecker_", so an app can override text by defining such a string, and a missing resource
 * yields the given fallback.
 */
package com.velvanor.android.updatechecker.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

/* package */ class ResourceUtil {
	
	private Context context;
	
	/* package */ ResourceUtil(Context context_) {
		context = context_;
	}
	
	private int getStringResourceId(String key) throws NoSuchFieldException, ClassNotFoundException {
        return context.getResources().getIdentifier(makeFullkey(key), "string", context.getPackageName());
	}
	
	private String makeFullkey(String key) {
		return "UpdateChecker_" + key;
	}

	protected String getString(String key) {
		// With no fallback given, a missing resource returns the prefixed key name itself.
		return getString(key, makeFullkey(key));
	}
	
	protected String getString(String key, String defaultString) {
		 try {
			// When getIdentifier finds no match it returns 0, and getString(0) then throws
			// Resources.NotFoundException. That lands in the silent catch; only the generic branch
			// logs.
			return context.getString(getStringResourceId(key));

		} catch (ClassNotFoundException e) {
		} catch (NoSuchFieldException e) {
		} catch (Resources.NotFoundException e) {
		} catch (Exception e) {
			Log.w("UpdateChecker", e);
		}
		return defaultString;
	}
	
}
