/*
 * Reads and writes two boolean flags in the private preferences file "radio": a cache lock
 * defaulting to false and a first-boot flag defaulting to true. Every accessor goes through
 * getPreferences, and setters write synchronously with commit.
 */
package my.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferenceに関するクラス
 */
public class PreferenceUtil {

	public static final String PREF_NAME = "radio";

	public static final String SETTING_FIRST_BOOT = "firstBoot";

	private static final String PREF_KEY_RADIO_CACHE = "radioCacheLocked";

	public static boolean isCacheLocked(Context cx) {
		return getPreferences(cx).getBoolean(PREF_KEY_RADIO_CACHE, false);
	}

	public static void setCacheLocked(Context cx, boolean bool) {
		getPreferences(cx).edit().putBoolean(PREF_KEY_RADIO_CACHE, bool).commit();
	}

	public static SharedPreferences getPreferences(Context cx) {
		return cx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	// 初回起動のときのみ読み込ましたい項目
	public static boolean isFirstBoot(Context cx) {
		// Stays true until setFirstBoot stores false, because an absent key yields the default.
		return getPreferences(cx).getBoolean(SETTING_FIRST_BOOT, true);
	}

	public static void setFirstBoot(Context cx, boolean bool) {
		getPreferences(cx).edit().putBoolean(SETTING_FIRST_BOOT, bool).commit();
	}

}
