package my.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.velvanor.android.app.MiddleflipUtil;

import common.dbgutil.Loj;

/**
 * Middleflip for one screen over MiddleflipUtil: prepare() loads the next presentation (an
 * interstitial ad, or the app evaluation prompt unless adOnly), present() shows it after a delay
 * and runs the given Runnable once it has been closed, cancel() drops what is pending.
 */
public class MiddleflipSupport {
	private static final String TAG = "MiddleflipSupport";

	private final Activity mActivity;
	private final MiddleflipUtil mMiddleflipUtil;
	/**
	 * Bound to the main looper, so the delayed present always runs on the UI thread, whichever
	 * thread calls present().
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mPendingPresent;
	private Runnable mAfterShown;

	/**
	 * @param adOnly true to present interstitial ads only, never the app evaluation prompt
	 */
	public MiddleflipSupport(Activity activity, boolean adOnly) {
		mActivity = activity;
		mMiddleflipUtil = new MiddleflipUtil(new MiddleflipUtil.Delegate() {
			@Override
			public Activity getActivity() {
				return mActivity;
			}

			@Override
			public void openAppEvaluationUrl() {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + mActivity.getPackageName()));
				try {
					mActivity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Loj.e(TAG, "no store app: " + e.getMessage());
				}
			}

			@Override
			public void onPresentationFinish() {
				Loj.d(TAG, "onPresentationFinish");
				// Cleared before running, so one Runnable runs at most once even if a second
				// finish callback arrives.
				Runnable afterShown = mAfterShown;
				mAfterShown = null;
				if (afterShown != null) {
					afterShown.run();
				}
			}
		});
		if (adOnly) {
			mMiddleflipUtil.setAppEvaluationDictionary(MiddleflipUtil.AppEvaluationDictionary.nullDictionary());
		}
	}

	public void prepare() {
		Loj.d(TAG, "prepare");
		mMiddleflipUtil.prepare();
	}

	/**
	 * Presents what prepare() got ready, delayMs from now. When nothing is ready then, nothing is
	 * shown and afterShown is not run.
	 */
	public void present(final Runnable afterShown, long delayMs) {
		// Only one present is pending at a time; calling again replaces the earlier one and its
		// Runnable.
		cancelPendingPresent();
		mPendingPresent = new Runnable() {
			@Override
			public void run() {
				mPendingPresent = null;
				// On a finishing screen nothing is shown and afterShown is dropped.
				if (mActivity.isFinishing()) {
					return;
				}
				// Set before present(), so a finish reported while present() is still running
				// finds it.
				mAfterShown = afterShown;
				boolean shown = mMiddleflipUtil.present();
				Loj.d(TAG, "present shown=" + shown);
				if (!shown) {
					// Nothing was shown, so afterShown must not run on some later, unrelated
					// finish.
					mAfterShown = null;
				}
			}
		};
		mHandler.postDelayed(mPendingPresent, delayMs);
	}

	public void cancel() {
		Loj.d(TAG, "cancel");
		cancelPendingPresent();
		// A presentation already on screen still finishes, but its Runnable no longer runs.
		mAfterShown = null;
		mMiddleflipUtil.cancel();
	}

	private void cancelPendingPresent() {
		if (mPendingPresent != null) {
			mHandler.removeCallbacks(mPendingPresent);
			mPendingPresent = null;
		}
	}
}
