/*
 * Initializes the Millennial Media SDK once, with the application context; the lock keeps
 * concurrent first calls from both initializing.
 */
package com.velvanor.android.mopub.util;

import android.content.Context;

import com.millennialmedia.android.MMSDK;

public class MMSDKUtil {
	private static boolean initialized;
	private static byte[] mutex = new byte[0];
	
	public static void initialize(Context context) {
		synchronized (mutex) {
			if (!initialized) {
				MMSDK.initialize(context.getApplicationContext());
				initialized = true;
			}
		}
	}
}
