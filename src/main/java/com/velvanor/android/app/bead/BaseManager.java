/*
 * Keeps one Bead per Activity in a WeakHashMap, whose keys are held weakly. The previous Bead gets
 * b() whenever an activity's slot is replaced or cleared. The onActivityDestroy override of
 * AdManager.NullBackend clears that activity's slot, and lookups return null when the Bead class
 * is absent.
 */
package com.velvanor.android.app.bead;

import android.app.Activity;

import com.velvanor.android.easyadkit.AdManager;

import java.util.WeakHashMap;

import jp.beyond.sdk.Bead;

public class BaseManager extends AdManager.NullBackend {
	private WeakHashMap<Object, Bead> beads = new WeakHashMap<Object, Bead>();

	@Deprecated
	public Bead getBead(Activity activity) {
		if (!EasyBead.isBeadSdkAvailable()) {
			return null;
		}
		return beads.get(activity);
	}

	@Deprecated
	protected void setBead(Activity activity, Bead bead) {
		// Removing first and calling b() on the replaced Bead leaves at most one Bead per
		// activity; a null bead only clears the slot.
		Bead prevBead = beads.remove(activity);
		if (prevBead != null) {
			prevBead.b();
		}
		if (bead != null) {
			beads.put(activity, bead);
		}
	}

	@Deprecated
	public Bead start(Activity activity, Bead bead) {
		if (!EasyBead.isBeadSdkAvailable()) {
			bead = null;
			return bead;
		}

		// If the same Bead is already stored (including both being null), a(activity) is called
		// again without replacing it. Otherwise setBead hands the old Bead to b() first.
		if (getBead(activity) == bead) {
			if (bead != null) {
				bead.a(activity);
			}
		} else {
			setBead(activity, bead);
			if (bead != null) {
				bead.a(activity);
			}
		}
		return bead;
	}

	@Deprecated
	public boolean showAd(Activity activity) {
		return showAd(getBead(activity), activity);
	}

	protected boolean showAd(Bead bead, Activity activity) {
		// A null bead yields false without calling into the SDK.
		if (bead == null) {
			return false;
		}
		return bead.b(activity);
	}

	public void finish(Activity activity) {
		setBead(activity, null);
	}

	@Override
	public void onActivityDestroy(Activity activity) {
		setBead(activity, null);
	}
}
