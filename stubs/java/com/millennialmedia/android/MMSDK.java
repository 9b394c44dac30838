// Stand-in for the Millennial Media SDK (not served): no ad network here, so initialization has nothing to set up.
package com.millennialmedia.android;

import android.content.Context;

import common.dbgutil.Loj;

public class MMSDK {
	public static void initialize(Context context) {
		Loj.d("MMSDK", "initialize: no ad network served, nothing to set up");
	}
}
