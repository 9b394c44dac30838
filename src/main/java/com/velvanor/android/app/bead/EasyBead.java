/*
 * Holds process-wide Bead settings and the single ExitManager and OptionalManager. It creates Bead
 * instances only for a non-empty sid, while enabled, and when the Bead class can be loaded.
 */
package com.velvanor.android.app.bead;

import android.text.TextUtils;

import jp.beyond.sdk.Bead;

public class EasyBead {
	private static boolean enabled = true;
	private static ExitManager sharedExitInstance = new ExitManager();
	private static OptionalManager sharedOptionalInstance = new OptionalManager();
	/**
	 * Boxed so that null means not yet checked; after the first call the Class.forName outcome is
	 * cached.
	 */
	private static Boolean beadSdkAvailable;

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		EasyBead.enabled = enabled;
	}

	public static ExitManager getExitManager() {
		return sharedExitInstance;
	}

	public static OptionalManager getOptionalManager() {
		return sharedOptionalInstance;
	}

	/**
	 * Bead Advertisementが利用可能かどうか。
	 *
	 * @return 利用可能ならtrue。
	 */
	public static boolean isBeadSdkAvailable() {
		if (beadSdkAvailable != null) {
			return beadSdkAvailable;
		}
		try {
			// Class.forName throws rather than returning null when the class is missing, so the
			// catch is what produces false.
			beadSdkAvailable = Class.forName("jp.beyond.sdk.Bead") != null;
		} catch (ClassNotFoundException e) {
			beadSdkAvailable = false;
		}
		return beadSdkAvailable;
	}

	/**
	 * Bead Advertisementインスタンスを生成する。
	 *
	 * @param sid Bead AdvertisementのSID
	 * @return Bead Advertisementインスタンス。または失敗した場合はnull。
	 */
	public static Bead newExitBeadInstance(String sid) {
		// A null or empty sid, setEnabled(false), or a missing SDK class each yield null, which
		// the managers treat as nothing to start.
		if (TextUtils.isEmpty(sid) || !isEnabled() || !isBeadSdkAvailable()) {
			return null;
		}
		return Bead.a(sid);
	}

	/**
	 * Bead Advertisementインスタンスを生成する。
	 *
	 * @param sid Bead AdvertisementのSID
	 * @return Bead Advertisementインスタンス。または失敗した場合はnull。
	 */
	public static Bead newOptionalBeadInstance(String sid, int variant) {
		// variant is passed straight to Bead.a; OptionalManager passes 1 unless given another
		// value.
		if (TextUtils.isEmpty(sid) || !isEnabled() || !isBeadSdkAvailable()) {
			return null;
		}
		return Bead.a(sid, variant);
	}
}
