/*
 * Offers an ad when the user leaves the app. prepare() loads a MoPub interstitial, unless the host
 * activity owns one, and a Bead ad. show() tries them in the preferred order and destroys
 * whichever was not shown; if neither shows, it destroys both and opens a confirm dialog instead.
 * Ad clicks, dismissals and dialog buttons end in the Callback, whose default re-prepares on
 * cancel, and on exit records the time in AppExitPrefs and finishes the activity.
 */
package my.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import common.dbgutil.Loj;

import jp.beyond.sdk.Bead;

import my.iface.HomeAdControl;

import unnamed.AppResources;

public class MoPubExitInterstitialHelper {
	private static final String TAG = "MoPubExitInterstitialHelper";
	private String mMoPubUnitId;
	private String mBeadId;
	private Activity mActivity;
	private MoPubInterstitial mMoPubInterstitial;
	private Bead mBead;
	/**
	 * When true, the host activity owns the MoPub interstitial and must implement HomeAdControl;
	 * this helper then never creates, loads or destroys one.
	 */
	private Boolean mUseExternMoPub = false;
	private boolean mPreferMoPub = true;

	public interface Callback {
		void onCancelled();
		void onExit();
	}
	/**
	 * Default handler, replaced by setCallback; cancelling prepares fresh ads for the next exit
	 * attempt.
	 */
	private Callback mCallback = new Callback() {

		@Override
		public void onCancelled() {
			Loj.d(TAG, "onCancelled");
			prepare();
		}

		@Override
		public void onExit() {
			Loj.d(TAG, "onExit");
			Long showTime = System.currentTimeMillis();
			Loj.d("write AppExitPrefs::ExitAdShowTime " + showTime);
			SharedPreferences prefs = mActivity.getSharedPreferences("AppExitPrefs", mActivity.getBaseContext().MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("ExitAdShowTime", showTime);
			editor.apply();
			if (mActivity != null) {
				mActivity.finish();
			}
		}
	};
	public MoPubExitInterstitialHelper(
			Activity activity,
			String moPubId,
			String beadId,
			boolean preferMoPub,
			Boolean useExternMoPub
	) {
		mActivity = activity;
		mMoPubUnitId = moPubId;
		mPreferMoPub = preferMoPub;
		mUseExternMoPub = useExternMoPub;
		mBeadId = beadId;
	}
	public void setCallback(Callback callback) {
		mCallback = callback;
	}
	/**
	 * Clears mActivity before anything else; an externally owned MoPub interstitial is left to its
	 * owner.
	 */
	public void onDestroy() {
		Loj.d(TAG, "onDestroy");
		mActivity = null;
		if (! mUseExternMoPub) {
			destroyMoPub();
		}
		destroyBead();
	}

	/**
	 * Must run before show(), because showMoPub and showBead return false for an ad that was never
	 * created or is not loaded.
	 */
	public void prepare() {
		Loj.d(TAG, "prepare");
		long t = System.currentTimeMillis();
		if (!mUseExternMoPub) prepareMoPub();
		prepareBead();
		Loj.d("elapsed=" + (System.currentTimeMillis() - t));
	}
	private void prepareMoPub() {
		if (! TextUtils.isEmpty(mMoPubUnitId) && ! mUseExternMoPub) {
			// Built once and reused; later prepare calls only reload it when it is not ready.
			if (mMoPubInterstitial == null) {
				mMoPubInterstitial = new MoPubInterstitial(mActivity, mMoPubUnitId);
				mMoPubInterstitial
						.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
							@Override
							public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
								Loj.d();
							}

							@Override
							public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
								Loj.d("errorCode=" + moPubErrorCode);
							}

							@Override
							public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
								Loj.d();
							}

							@Override
							public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
								Loj.d();
								// A click and a dismissal both open the exit dialog, so the user
								// still confirms or cancels the exit.
								showExitDialog();
							}

							@Override
							public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
								Loj.d();
								showExitDialog();
							}
						});
			}
			if (! mMoPubInterstitial.isReady()) {
				mMoPubInterstitial.load();
			}
		}
	}
	private void prepareBead() {
		if (! TextUtils.isEmpty(mBeadId)) {
			// Wired once; two of the listeners given here forward to onCancelled and one to
			// onExit, reading mCallback at click time, so setCallback after prepare still applies.
			if (mBead == null) {
				mBead = Bead.a(mBeadId);
				mBead.b(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Loj.d();
						mCallback.onCancelled();
					}
				});
				mBead.c(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Loj.d();
						mCallback.onCancelled();
					}
				});
				mBead.a(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Loj.d();
						mCallback.onExit();
					}
				});
			}
			mBead.a(mActivity);
		}
	}

	/**
	 * Example: mPreferMoPub is true and no MoPub ad is ready, so showMoPub returns false and
	 * showBead is tried; if Bead shows, MoPub is destroyed. If both fail, the exit dialog stands
	 * in, so the result is always true.
	 */
	public boolean show() {
		boolean shown = false;
		if (mPreferMoPub) {
			shown = showMoPub();
			Loj.d("MoPub shown=" + shown);
			if (shown) {
				destroyBead();
			}
			if (! shown) {
				shown = showBead();
				Loj.d("bead shown=" + shown);
				if (shown) {
					destroyMoPub();
				}
			}
		} else {
			shown = showBead();
			Loj.d("bead shown=" + shown);
			if (shown) {
				destroyMoPub();
			}
			if (! shown) {
				shown = showMoPub();
				Loj.d("MoPub shown=" + shown);
				if (shown) {
					destroyBead();
				}
			}
		}
		if (! shown) {
			destroyMoPub();
			destroyBead();
			showExitDialog();
			shown = true;
		}
		return shown;
	}

	private boolean showMoPub() {
		Boolean shown = false;
		if (mUseExternMoPub) {
			// The cast throws ClassCastException unless the activity implements HomeAdControl.
			shown = ((HomeAdControl)mActivity).showMopubInterstitial("exit");
		} else {
			if (mMoPubInterstitial == null) {
				Loj.d("MoPub not prepared");
				return false;
			}
			if (! mMoPubInterstitial.isReady()) {
				Loj.d("MoPub is not ready");
				return false;
			}
			shown = mMoPubInterstitial.show();
		}
		// The time is written only on success, under the same key onExit uses.
		if (shown) {
			Long showTime = System.currentTimeMillis();
			Loj.d("write AppExitPrefs::ExitAdShowTime " + showTime);
			SharedPreferences prefs = mActivity.getSharedPreferences("AppExitPrefs", mActivity.getBaseContext().MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("ExitAdShowTime", showTime);
			editor.apply();
		}
		return shown;
	}
	private boolean showBead() {
		boolean shown = false;
		if (mBead == null) {
			Loj.d(TAG, "mBead is null");
		} else {
			// Any exception counts as not shown, so show() falls through to the next option.
			try {
				shown = mBead.b(mActivity);
				Loj.d(TAG, "mBead.showAd() return " + shown);
			} catch (Exception e) {
				Loj.d(TAG, "mBead.showAd() Exception " + e.getMessage());
				shown = false;
			}
		}
		if (shown) {
			Long showTime = System.currentTimeMillis();
			Loj.d("write AppExitPrefs::ExitAdShowTime " + showTime);
			SharedPreferences prefs = mActivity.getSharedPreferences("AppExitPrefs", mActivity.getBaseContext().MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("ExitAdShowTime", showTime);
			editor.apply();
		}

		return shown;
	}

	/**
	 * The dialog is not cancelable, so the user must pick exit or cancel, and the choice goes to
	 * mCallback.
	 */
	private void showExitDialog() {
		Loj.d(TAG, "showExitDialog");
		new AlertDialog.Builder(mActivity)
				.setMessage(AppResources.StringIds.exitad_confirm_message)
				.setCancelable(false)
				.setPositiveButton(AppResources.StringIds.exitad_button_exit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						Loj.d();
						mCallback.onExit();
					}
				}).setNegativeButton(AppResources.StringIds.exitad_button_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						Loj.d();
						mCallback.onCancelled();
					}
				}).show();
	}
	private void destroyMoPub() {
		if (! mUseExternMoPub && mMoPubInterstitial != null) {
			// Detaches the listener first so no later event from this instance can reach
			// showExitDialog.
			mMoPubInterstitial.setInterstitialAdListener(null);
			mMoPubInterstitial.destroy();
			// Nulled so the next prepareMoPub builds a new instance.
			mMoPubInterstitial = null;
		}
	}

	private void destroyBead() {
		if (mBead != null) {
			mBead.b((View.OnClickListener) null);
			mBead.b();
			mBead = null;
		}
	}
}
