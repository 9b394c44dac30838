/*
 * Stores the given Activity as both Activity and Context; initialize() and checkPlayServices()
 * always return true, and registerInBackground() does nothing.
 */
package my.helper;

import android.app.Activity;
import android.content.Context;

public class GCMHelper {
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;



	private Activity mActivity = null;
	private Context mContext = null;

	public GCMHelper(Activity activity) {
		mActivity = activity;
		mContext = activity;
	}

	public boolean initialize() {
		return true;
	}

	protected boolean checkPlayServices() {
		return true;
	}

	protected void registerInBackground() {

	}
}
