// Stand-in for android.support.multidex.MultiDex (not served): on this host (the JVM under Robolectric) every class comes from the classpath and there is no secondary dex file to install.
package android.support.multidex;

import android.content.Context;

import common.dbgutil.Loj;

public final class MultiDex {
	private static final String TAG = "MultiDex";

	private MultiDex() {
	}

	/** Nothing to install: all classes are already on the classpath. */
	public static void install(Context context) {
		// The library installs secondary dex files on runtimes without built-in multidex support;
		// this stub never does.
		Loj.d(TAG, "install: single classpath, no secondary dex to load");
	}
}
