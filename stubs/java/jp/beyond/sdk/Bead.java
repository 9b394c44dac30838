// Stand-in for the Bead ad SDK (not served; its member names are obfuscated): an exit/optional ad that never has an ad, so b(Activity) (show) returns false.
package jp.beyond.sdk;

import android.app.Activity;
import android.view.View;

import common.dbgutil.Loj;

public class Bead {
	private static final String TAG = "Bead";

	private final String sid;
	private final int variant;
	private Activity activity;
	private View.OnClickListener exitListener;
	private View.OnClickListener cancelListener;
	private View.OnClickListener closeListener;

	private Bead(String sid, int variant) {
		this.sid = sid;
		this.variant = variant;
	}

	/** Creates an exit ad. */
	public static Bead a(String sid) {
		return new Bead(sid, 0);
	}

	/** Creates an optional ad of the given variant. */
	public static Bead a(String sid, int variant) {
		return new Bead(sid, variant);
	}

	/** The "exit" button listener. */
	public void a(View.OnClickListener listener) {
		exitListener = listener;
	}

	/** The "cancel" button listener. */
	public void b(View.OnClickListener listener) {
		cancelListener = listener;
	}

	/** The "close" listener (a second way to cancel). */
	public void c(View.OnClickListener listener) {
		closeListener = listener;
	}

	/** Binds to the activity and starts loading: there is no ad here. */
	public void a(Activity activity) {
		this.activity = activity;
		Loj.d(TAG, "load sid=" + sid + " variant=" + variant + ": no ad");
	}

	/** Shows the ad dialog; there is no ad, so nothing is shown and no listener is called. */
	public boolean b(Activity activity) {
		Loj.d(TAG, "show sid=" + sid + " bound=" + (this.activity != null) + " listeners="
				+ (exitListener != null) + "/" + (cancelListener != null) + "/" + (closeListener != null) + ": no ad");
		return false;
	}

	/** Ends the ad and lets go of the activity and the listeners. */
	public void b() {
		activity = null;
		exitListener = null;
		cancelListener = null;
		closeListener = null;
	}
}
