// Stand-in for the Flurry Analytics SDK (not served): sessions and events are only written to the log, nothing is sent.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

import common.dbgutil.Loj;

public class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static int openSessions;

	public static synchronized void onStartSession(Context context, String apiKey) {
		openSessions++;
		Loj.d(TAG, "onStartSession " + context.getClass().getSimpleName() + " sessions=" + openSessions);
	}

	public static synchronized void onEndSession(Context context) {
		if (openSessions > 0) {
			openSessions--;
		}
		Loj.d(TAG, "onEndSession " + context.getClass().getSimpleName() + " sessions=" + openSessions);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Loj.d(TAG, "logEvent " + eventId + " " + parameters);
	}
}
