/*
 * Keeps optional Beads in a map keyed by a caller-chosen id, each stored with its sid. The
 * deprecated methods use the activity map inherited from BaseManager instead. start(id, ...)
 * creates a Bead, ends any different Bead under that id and calls a(activity). showAd(id, ...)
 * fetches by id, attaches the cancel Runnable through b(listener) and returns BaseManager's
 * result.
 */
package com.velvanor.android.app.bead;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import jp.beyond.sdk.Bead;

public class OptionalManager extends BaseManager {
	/**
	 * Entries are never removed: finish and a null bead only empty the wrapper through endAd, and
	 * getBead(id) then returns null.
	 */
	private Map<String, BeadWrapper> beads = new HashMap<String, BeadWrapper>();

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

	@Override
	@Deprecated
	public boolean showAd(Activity activity) {
		// Deprecated path: looks up by activity, with no cancel listener.
		return showAd(activity, null);
	}

	private BeadWrapper getBeadWrapper(String id) {
		BeadWrapper beadWrapper = beads.get(id);
		return beadWrapper != null ? beadWrapper : BeadWrapper.NULL;
	}

	public Bead getBead(String id) {
		return getBeadWrapper(id).getBead();
	}

	@Deprecated
	public void setBead(String name, Bead bead) {
		_setBead(name, bead, null);
	}

	private void _setBead(String id, Bead bead, String sid) {
		BeadWrapper beadWrapper = getBeadWrapper(id);
		// The same Bead under the same id is kept alive; a different or null one ends the old Bead
		// first.
		if (beadWrapper.getBead() != bead) {
			beadWrapper.endAd();
		}
		if (bead != null) {
			beads.put(id, new BeadWrapper(bead, sid));
		}
	}

	@Deprecated
	public Bead start(Activity activity, String sid) {
		return start(activity, sid, 1);
	}

	@Deprecated
	public Bead start(Activity activity, String sid, int variant) {
		// When creation fails, null reaches BaseManager.start, which clears the activity's stored
		// Bead if one exists.
		return super.start(activity, EasyBead.newOptionalBeadInstance(sid, variant));
	}

	public Bead start(String id, Activity activity, String sid) {
		return start(id, activity, sid, 1);
	}

	public Bead start(String id, Activity activity, String sid, int variant) {
		Bead bead = EasyBead.newOptionalBeadInstance(sid, variant);
		// Unlike the deprecated path, a failed creation leaves the existing Bead under id
		// untouched.
		if (bead == null) {
			bead = null;
		} else {
			_setBead(id, bead, sid);
			bead.a(activity);
		}
		return bead;
	}

	/**
	 * Bead Advertisementのダイアログ表示を行う。
	 */
	public boolean showAd(Activity activity, final Runnable cancelListener) {
		// Resolves through the activity map, so it only finds Beads stored by the deprecated
		// start.
		Bead bead = getBead(activity);
		if (bead != null) {
			bead.b(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (cancelListener != null) {
						cancelListener.run();
					}
				}
			});
		}
		return super.showAd(bead, activity);
	}

	public boolean showAd(String id, Activity activity) {
		return showAd(id, activity, null);
	}

	public boolean showAd(String id, Activity activity, final Runnable cancelListener) {
		Bead bead = getBead(id);
		if (bead != null) {
			// The listener checks cancelListener for null, which lets showAd(id, activity) pass
			// null.
			bead.b(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (cancelListener != null) {
						cancelListener.run();
					}
				}
			});
		}
		return super.showAd(bead, activity);
	}

	/**
	 * Ends the Bead under id; a later start(id, ...) puts in a fresh wrapper.
	 */
	public void finish(String id) {
		_setBead(id, null, null);
	}
}
