/*
 * Sends exit and optional ad requests either to a pluggable alternative ad system or to the Bead
 * managers reached through EasyBead. One shared instance holds a Delegate. Each prepare or show
 * call first asks that Delegate whether to use the alternative system; if so, it forwards to the
 * Delegate's AltAdSystem, otherwise to ExitManager or OptionalManager. On the Bead path, a show
 * with nothing prepared reaches onUnprepared, so prepare is expected to come first.
 */
package com.velvanor.android.app.altbead;

import android.app.Activity;
import android.view.View;

import com.velvanor.android.app.bead.EasyBead;

import java.util.Locale;

import jp.beyond.sdk.Bead;

public class AltBead {
	/**
	 * Passed to the delegate so it can decide separately for each kind of ad.
	 */
	public static enum AdType {
		Exit,
		Optional,
	}

	/**
	 * On the Bead path, showAd calls either onUnprepared or onPresent before it returns.
	 * onDismiss(false) and onDismiss(true) come later, from the two click listeners that showAd
	 * registers.
	 */
	public static interface ShowCallback {
		void onUnprepared();
		void onPresent();
		void onDismiss(boolean isCompleted);
	}

	/**
	 * No-op callback for callers that ignore the outcome. showAd calls cb without a null check, so
	 * pass this instead of null.
	 */
	public static class NullShowCallback implements ShowCallback {
		@Override
		public void onUnprepared() { }

		@Override
		public void onPresent() { }

		@Override
		public void onDismiss(boolean isCompleted) { }
	}

	public static interface Delegate {
		/**
		 * 代替広告システムを使用するかどうか。
		 *
		 * @param adType 広告タイプ
		 * @param id 広告タイプがOptionalの場合、sidをこの値により識別する。
		 * @return 代替広告システムを使用する場合はtrueを、Bead Advertisementを使用する場合はfalse。
		 */
		boolean shouldUseAltAdSystem(AdType adType, String id);

		/**
		 * 代替の広告システム。
		 */
		AltAdSystem getAltAdSystem();
	}

	public static interface AltAdSystem {
		void prepareExit(Activity activity);
		void showExit(Activity activity, ShowCallback cb);
		void prepareOptional(Activity activity);
		void showOptional(Activity activity, ShowCallback cb);
	}

	/**
	 * Default delegate: it always chooses the Bead path, so AltBead never fetches its null
	 * AltAdSystem.
	 */
	public static final class BeadOnlyDelegate implements Delegate {
		@Override
		public boolean shouldUseAltAdSystem(AdType adType, String id) {
			return false;
		}

		@Override
		public AltAdSystem getAltAdSystem() {
			return null;
		}
	}

	private static AltBead sharedInstance = new AltBead();

	public static AltBead getInstance() {
		return sharedInstance;
	}

	/**
	 * The returned delegate picks the alternative system whenever the default locale's language is
	 * not "ja", ignoring adType and id: "en" goes to altAdSystem and "ja" goes to Bead. The locale
	 * is read on every call, so a locale change applies from the next prepare or show.
	 */
	public Delegate newDelegate(final AltAdSystem altAdSystem) {
		return new Delegate() {
			@Override
			public boolean shouldUseAltAdSystem(AdType adType, String id) {
				return !Locale.getDefault().getLanguage().equals("ja");
			}

			@Override
			public AltAdSystem getAltAdSystem() {
				return altAdSystem;
			}
		};
 	}

	/**
	 * Never null, because setDelegate turns null into a BeadOnlyDelegate; the private helpers
	 * below rely on this and dereference it without checks.
	 */
	private Delegate delegate = new BeadOnlyDelegate();

	public Delegate getDelegate() {
		return delegate;
	}

	public void setDelegate(Delegate delegate) {
		this.delegate = delegate != null ? delegate : new BeadOnlyDelegate();
	}

	private boolean shouldUseAltAdSystem(AdType adType, String id) {
		return delegate.shouldUseAltAdSystem(adType, id);
	}

	private AltAdSystem getAltAdSystem() {
		return delegate.getAltAdSystem();
	}

	public void prepareExit(Activity activity, String sid) {
		if (shouldUseAltAdSystem(AdType.Exit, null)) {
			getAltAdSystem().prepareExit(activity);
			return;
		}
		EasyBead.getExitManager().start(activity, sid);
	}

	public void showExit(Activity activity, final ShowCallback cb) {
		// If the delegate answers differently here than it did at prepareExit, show consults the
		// system that call did not prepare.
		if (shouldUseAltAdSystem(AdType.Exit, null)) {
			getAltAdSystem().showExit(activity, cb);
			return;
		}
		showAd(EasyBead.getExitManager().getBead(), activity, cb);
	}

	@Deprecated
	public void prepareOptional(Activity activity, String sid) {
		// The delegate sees a null id here, and the Bead path uses the slot keyed by activity.
		if (shouldUseAltAdSystem(AdType.Optional, null)) {
			getAltAdSystem().prepareOptional(activity);
			return;
		}
		EasyBead.getOptionalManager().start(activity, sid);
	}

	/**
	 * id keys both the delegate's decision and the OptionalManager slot; the alternative system
	 * receives no id.
	 */
	public void prepareOptional(String id, Activity activity, String sid) {
		if (shouldUseAltAdSystem(AdType.Optional, id)) {
			getAltAdSystem().prepareOptional(activity);
			return;
		}
		EasyBead.getOptionalManager().start(id, activity, sid);
	}

	@Deprecated
	public void showOptional(Activity activity, final ShowCallback cb) {
		if (shouldUseAltAdSystem(AdType.Optional, null)) {
			getAltAdSystem().showOptional(activity, cb);
			return;
		}
		showAd(EasyBead.getOptionalManager().getBead(activity), activity, cb);
	}

	public void showOptional(String id, Activity activity, final ShowCallback cb) {
		if (shouldUseAltAdSystem(AdType.Optional, id)) {
			getAltAdSystem().showOptional(activity, cb);
			return;
		}
		// Looks up by id, so it only finds what prepareOptional stored under the same id.
		showAd(EasyBead.getOptionalManager().getBead(id), activity, cb);
	}

	/**
	 * Both click listeners are set before bead.b(activity) is called. A false result from that
	 * call is reported as onUnprepared, exactly as a missing Bead is.
	 */
	private void showAd(Bead bead, Activity activity, final ShowCallback cb) {
		if (bead == null) {
			cb.onUnprepared();
			return;
		}
		bead.b(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cb.onDismiss(false);
			}
		});
		bead.a(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cb.onDismiss(true);
			}
		});
		if (!bead.b(activity)) {
			cb.onUnprepared();
			return;
		}
		cb.onPresent();
	}
}
