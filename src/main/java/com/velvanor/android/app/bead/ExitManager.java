/*
 * Manages one exit Bead that is not tied to an activity. start builds a new Bead, ends the
 * previous one and stores the new Bead with its sid in a single wrapper. The deprecated
 * activity-keyed overrides use BaseManager's separate map.
 */
package com.velvanor.android.app.bead;

import android.app.Activity;

import jp.beyond.sdk.Bead;

public class ExitManager extends BaseManager {
	private BeadWrapper beadWrapper;

	@Override
	@Deprecated
	public Bead getBead(Activity activity) {
		return super.getBead(activity);
	}

	@Override
	@Deprecated
	protected void setBead(Activity activity, Bead bead) {
		super.setBead(activity, bead);
	}

	@Override
	@Deprecated
	public Bead start(Activity activity, Bead bead) {
		return super.start(activity, bead);
	}

	private BeadWrapper getBeadWrapper() {
		return beadWrapper != null ? beadWrapper : BeadWrapper.NULL;
	}

	public Bead getBead() {
		return getBeadWrapper().getBead();
	}

	/**
	 * Bead Advertisementの準備を開始する。
	 *
	 * @param activity ExitManagerにバインドするActivity
	 * @param sid Bead AdvertisementのSID
	 */
	public Bead start(Activity activity, String sid) {
		Bead bead = EasyBead.newExitBeadInstance(sid);
		// When creation fails, the current Bead is kept and null is returned.
		if (bead == null) {
			return null;
		}

		// Ends the old Bead before replacing it. On the first call this hits the NULL wrapper and
		// does nothing.
		getBeadWrapper().endAd();
		this.beadWrapper = new BeadWrapper(bead, sid);
		bead.a(activity);

		return bead;
	}

	@Override
	public boolean showAd(Activity activity) {
		Bead bead = getBead();
		if (bead == null) {
			return false;
		}
		return bead.b(activity);
	}
}
