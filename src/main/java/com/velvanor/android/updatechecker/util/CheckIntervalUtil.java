package com.velvanor.android.updatechecker.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.velvanor.android.updatechecker.UpdateChecker;

/**
 * Remembers when and with what status the last update check ran, and decides from that whether the
 * next check is due.
 */
public class CheckIntervalUtil {
	
	/** Status code: Last check indicates that the app was up to date. */
	public final static int STATUS_UP_TO_DATE = 1;
	/** Status code: Last check failed with errors. */
	public final static int STATUS_FAILED = 2;
	/** Status code: Next check should be delayed. */
	public final static int STATUS_LATER = 3;

	private final static int
		/** Default status code. */
		STATUS_NONE = 0,
		/** Minimum status code. */
		STATUS_MIN = STATUS_UP_TO_DATE,
		/** Maximum status code. */
		STATUS_MAX = STATUS_LATER;
	
	private int currentApplicationVersion;
	private SharedPreferences preferences;
	/** Key prefix for time-of-last-checked informations. */
	private String preferencesKeyPrefixLastCheckedStats;
	
	// Key suffixes
	private final static String // under the prefix `lastCheckedStats.` in the preferences
		KEY_TIME = "time", // time of last check (milliseconds since the epoch)
		KEY_STATUS = "status", // status code of last check (one of STATUS_*)
		KEY_VERSION = "version"; // application version of last check
	
	/** Status-specific intervals between checks (in seconds). */
	private SparseArray<Long> intervals = new SparseArray<Long>();

	private CheckIntervalUtil() { }
	
	/**
	 * The prefix lets several instances keep separate stats in one preferences file; every key
	 * becomes prefix + "lastCheckedStats." + suffix.
	 */
	public CheckIntervalUtil(int currentApplicationVersion_, SharedPreferences preferences_, String prefix_) {
		currentApplicationVersion = currentApplicationVersion_;
		preferences = preferences_;
		preferencesKeyPrefixLastCheckedStats = prefix_ + "lastCheckedStats.";

		// default interval values
		intervals.put(STATUS_UP_TO_DATE, 60 * 60 * 24L);
		// All defaults are in seconds: 60 * 60 * 24 = 86400 (one day) for up-to-date and failed
		// checks, and 604800 (seven days) for a deferred update.
		intervals.put(STATUS_FAILED,     60 * 60 * 24L);
		intervals.put(STATUS_LATER,      60 * 60 * 24L * 7L);
	}
	
	/**
	 * Uses the private "UpdateChecker" preferences file with an empty key prefix.
	 */
	public CheckIntervalUtil(Context context) {
		this(
			UpdateChecker.getApplicationVersionCode(context),
			context.getSharedPreferences("UpdateChecker", Context.MODE_PRIVATE),
			""
		);
	}
	
	/** Check if the given status is in [STATUS_MIN, STATUS_MAX]. */
	private void checkStatus(int status) {
		// STATUS_NONE (0) is rejected here too; it is stored only internally, to mark a rewound
		// clock.
		if (status < STATUS_MIN || status > STATUS_MAX)
			throw new IllegalArgumentException();
	}
	
	/** Returns a full key for {@link #preferences}. */
	private String fullKey(String key) {
		return preferencesKeyPrefixLastCheckedStats + key;
	}
	
	/** Returns minimum time needed before the next check with the given status (in seconds). */
	public long getInterval(int status) {
		checkStatus(status);
		// Unboxing cannot hit null because checkStatus admits only the three keys filled in by the
		// constructor.
		return intervals.get(status);
	}

	/** Returns minimum time needed before the next check with the given status (in milliseconds). */
	private long getIntervalMillis(int status) {
		// Unchecked: callers must pass a status that was filled in, or the unboxing throws
		// NullPointerException. With the default one day, 86400 * 1000 = 86,400,000 ms.
		return intervals.get(status) * 1000L;
	}
	
	/** Sets minimum time needed before the next check with the given status (in seconds). */
	public void setInterval(int status, long interval) {
		checkStatus(status);
		intervals.put(status, Long.valueOf(interval));
	}

	public void updateLastCheckTime(int status) {
		updateLastCheckTimeMillis(System.currentTimeMillis(), status);
	}
	
	/**
	 * Storing the current version ties the stats to this build; an upgrade then makes
	 * getLastCheckedStats ignore them, so a check is due at once.
	 */
	public void updateLastCheckTimeMillis(long time, int status) {
		checkStatus(status);
		preferences
			.edit()
			.putLong(fullKey(KEY_TIME), time)
			.putInt(fullKey(KEY_STATUS), status)
			.putInt(fullKey(KEY_VERSION), getCurrentApplicationVersion())
			.commit()
		;
	}
	
	public boolean shouldCheckNow() {
		// With no usable stats the next check time is Long.MIN_VALUE + one interval, which is
		// always in the past, so a check runs.
		return System.currentTimeMillis() >= getNextCheckTimeMillis();
	}

	/** Returns time (in milliseconds) that the next check should be performed. */
	@SuppressLint("CommitPrefEdits")
	private long getNextCheckTimeMillis() {
		long baseTime = Long.MIN_VALUE,
			 currentTime = System.currentTimeMillis();
		int status = STATUS_NONE;
		LastCheckStats lastCheckedStats = getLastCheckedStats();
		if (lastCheckedStats != null) {
			baseTime = lastCheckedStats.time;
			status = lastCheckedStats.status;
		}
		// A stored time in the future means the clock went back; rebase on now so the wait does
		// not stretch by the size of the jump.
		if (currentTime < baseTime) { // if system time seems to be rewound
			preferences.edit()
				.putInt(fullKey(KEY_STATUS), STATUS_NONE)
				.putLong(fullKey(KEY_TIME), currentTime)
				.commit();
			baseTime = currentTime;
			// STATUS_NONE falls back to the STATUS_MIN interval below.
			status = STATUS_NONE;
		}
		// When the base is Long.MIN_VALUE, adding a positive interval cannot overflow.
		return baseTime + getIntervalMillis((status == STATUS_NONE) ? STATUS_MIN : status);
	}
		
	/** Returns the application version code this instance was created with. */
	private int getCurrentApplicationVersion() {
		return currentApplicationVersion;
	}

	/** Returns the time value of the last check if any. */
	private LastCheckStats getLastCheckedStats() {
		LastCheckStats stats = null;
		int version = preferences.getInt(fullKey(KEY_VERSION), -1),
			status = preferences.getInt(fullKey(KEY_STATUS), STATUS_NONE);
		long time = preferences.getLong(fullKey(KEY_TIME), 0L);
		// Stats from another app version, or with the STATUS_NONE written after a clock rewind,
		// count as absent.
		if (version == getCurrentApplicationVersion() &&
				status >= STATUS_MIN && status <= STATUS_MAX) {
			stats = new LastCheckStats();
			stats.time = time;
			stats.status = status;
		}
		return stats;
	}

	/** Clears the stored information about the last check. */
	@SuppressLint("CommitPrefEdits")
	public void reset() {
		preferences.edit()
			.remove(fullKey(KEY_VERSION))
			.remove(fullKey(KEY_STATUS))
			.remove(fullKey(KEY_TIME))
			.commit();
	}
	
	static class LastCheckStats {
		long time; // time (in milliseconds since the epoch) of the last check
		int status; // status code of the last check

		private LastCheckStats() { }
	}
	
}
