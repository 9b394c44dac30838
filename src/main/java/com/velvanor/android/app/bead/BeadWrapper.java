/*
 * Pairs a Bead with its sid. endAd calls b() at most once per wrapper and ignores
 * IllegalArgumentException from it. The empty shared NULL wrapper lets lookups skip null checks.
 */
package com.velvanor.android.app.bead;

import jp.beyond.sdk.Bead;

class BeadWrapper {
	static BeadWrapper NULL = new BeadWrapper(null, null);

	private Bead bead;
	public final String sid;

	@SuppressWarnings("unused")
	private BeadWrapper() {
		this(null, null);
	}

	public BeadWrapper(Bead bead, String sid) {
		this.bead = bead;
		this.sid = sid;
	}

	public Bead getBead() {
		return bead;
	}

	public void endAd() {
		if (bead != null) {
			try {
				bead.b();
			} catch (IllegalArgumentException e) {
			}
			bead = null;
		}
	}
}
