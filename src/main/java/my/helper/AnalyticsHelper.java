/*
 * Holds an Activity or a Fragment, depending on the constructor, behind lifecycle hooks where only
 * onDestroy acts, dropping both references.
 */
package my.helper;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class AnalyticsHelper {
	private Activity mActivity;
	private Fragment mFragment;
	public AnalyticsHelper(Activity activity) {
		mActivity = activity;
	}

	public AnalyticsHelper(Fragment fragment) {
		mFragment = fragment;
	}

	public void onCreate() {

	}

	public void onStart() {
	}

	public void onStop() {
		if (mActivity != null) {

		}
	}

	public void onDestroy() {
		mActivity = null;
		mFragment = null;
	}
}
