/*
 * Shows a station pop-up with Play, a favourite register-or-unregister button and Cancel, above a
 * preplay banner ad, and reports the choice to a calling fragment. A static factory stores the
 * target fragment in static fields and stores the mode and request code on the new instance.
 * onCreateDialog builds the dialog from these, either borrowing a banner the caller passed in or
 * using the layout's own. submit sends an Intent with extra "op" through the target's
 * onActivityResult. onDestroyView puts a borrowed banner back, so one banner can serve one dialog
 * after another.
 */
package my.radio.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import common.dbgutil.Loj;

import my.util.PreferenceUtil;

import unnamed.R;

public class StationDialogV4Fragment extends DialogFragment
	implements MoPubView.BannerAdListener {
	static final String	TAG		= "StationDialogV4Fragment";

	public static final int	MODE_SEARCH	= 0;
	public static final int	MODE_FAVORITE	= 1;
	public static final int	MODE_HISTORY	= 2;
	public static final int	MODE_MYLIST	= 3;

	/**
	 * Only the middle button's label depends on this: MODE_FAVORITE gets the unregister label, and
	 * every other value, MODE_MYLIST included, gets the register label.
	 */
	private int		mode	= MODE_SEARCH;

	/**
	 * Either a banner lent by the caller or, when none was given, the one found in this dialog's
	 * layout. preplayParent records where it sat before it was moved into relativeLayout.
	 */
	private MoPubView	moPubViewPreplay;
	private ViewGroup	preplayParent;
	private RelativeLayout relativeLayout;
	private View		adView;
	/**
	 * Stays true unless a caller lends a banner; only then does this dialog set up and load the
	 * banner itself.
	 */
	private Boolean	 selfPreplay = true;
	/**
	 * Static, so every instance shares them: the last target overload of newInstance decides who
	 * receives submit's result. That overload leaves exactly one of the two set, and the
	 * three-argument newInstance keeps whatever earlier calls stored.
	 */
	private static Fragment		  app_target;
	private static android.support.v4.app.Fragment v4_target;

	public static StationDialogV4Fragment newInstance(Fragment fragment, int requestCode, int mode, MoPubView moPubViewPreplay) {
		app_target = fragment;
		v4_target  = null;
		return newInstance(requestCode, mode, moPubViewPreplay);
	}

	public static StationDialogV4Fragment newInstance(android.support.v4.app.Fragment fragment, int requestCode, int mode, MoPubView moPubViewPreplay) {
		v4_target  = fragment;
		app_target = null;
		return newInstance(requestCode, mode, moPubViewPreplay);
	}

	public static StationDialogV4Fragment newInstance(int requestCode, int mode, MoPubView moPubViewPreplay) {
		Loj.d(TAG, "newInstance requestCode=" + requestCode + " mode=" + mode + " preplay=" + moPubViewPreplay);
		StationDialogV4Fragment fragment = new StationDialogV4Fragment();
		fragment.mode = mode;
		// Only the request code is kept here; submit reads it back with getTargetRequestCode and
		// delivers to the static targets instead.
		fragment.setTargetFragment(null, requestCode);
		if (moPubViewPreplay != null) {
			fragment.moPubViewPreplay = moPubViewPreplay;
			fragment.selfPreplay = false;
		}
		Loj.d(TAG, "selfPreplay=" + fragment.selfPreplay);
		// mode is kept in the arguments too, so a dialog restored by the system keeps it. The
		// preplay view lives only in a field, so a restored dialog falls back to its own banner.
		Bundle args = new Bundle();
		args.putInt("mode", mode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Prefers the value from the arguments, falling back to the field when the key is absent.
		mode = getArguments().getInt("mode", mode);
		Loj.d(TAG, "onCreateDialog mode=" + mode);
		String	labelTitle	 = getString(R.string.app_name);
		String	labelPositive  = getString(R.string.station_popup_play);
		String	labelNegative;

		if (mode == MODE_SEARCH) {
			labelNegative = getString(R.string.station_popup_reg_faverate);
			Loj.d(TAG, "MODE_SEARCH labelNeg=" + labelNegative);
		} else if (mode == MODE_FAVORITE) {
			labelNegative = getString(R.string.station_popup_unreg_faverate);
			Loj.d(TAG, "MODE_FAVORITE labelNeg=" + labelNegative);
		} else if (mode == MODE_HISTORY) {
			labelNegative = getString(R.string.station_popup_reg_faverate);
			Loj.d(TAG, "MODE_SEARCH labelNeg=" + labelNegative);
		} else {
			labelNegative = getString(R.string.station_popup_reg_faverate);
			Loj.d(TAG, "MODE DEFAULT labelNeg=" + labelNegative);
		}

		// カスタムレイアウトを設定
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		adView = inflater.inflate(R.layout.station_dialog, null);

		// No banner was lent, so the layout's own is used; it is loaded further down because
		// selfPreplay stayed true.
		if (moPubViewPreplay == null) {
			moPubViewPreplay  = (MoPubView) adView.findViewById(R.id.mopub_preplay_view);
			Loj.d(TAG, "create moPubViewPreplay=" + moPubViewPreplay);
		}
		relativeLayout	   = (RelativeLayout) adView.findViewById(R.id.mopub_preplay_root);
		preplayParent = (ViewGroup) moPubViewPreplay.getParent();
		// The banner is hidden when the cache-lock preference is set or reading it throws.
		// Otherwise it is detached from its current parent first, because a View that still has a
		// parent cannot be added to relativeLayout.
		Boolean hide      = false;
		try {
			Boolean isLocked = PreferenceUtil.isCacheLocked(getActivity().getApplicationContext());
			if (isLocked) {
				Loj.d(TAG, "Hide moPubViewPreplay because isLocked");
				hide = true;
			}
		} catch (Exception e) {
			Loj.d(TAG, "Hide moPubViewPreplay AD because " + e.toString());
			hide = true;
		}

		if (hide) {
			preplayParent.setVisibility(View.GONE);
		} else {
			if (preplayParent != null) {
				preplayParent.removeView(moPubViewPreplay);
			}
			moPubViewPreplay.setVisibility(View.VISIBLE);
			relativeLayout.addView(moPubViewPreplay);
		}

		// Play sends "pos" to submit. The middle button is added as the neutral button but carries
		// labelNegative, and sends "neg". Cancel sends nothing, and AlertDialog closes itself
		// after any button.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(adView);
		builder.setTitle(labelTitle);

		// PLAY
		builder.setPositiveButton(labelPositive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Loj.d(TAG, "setPositiveButton onClick");
				submit("pos");
			}
		});

		// REGISTER or UNREGIESTER
		builder.setNeutralButton(labelNegative, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Loj.d(TAG, "setNegativeButton onClick");
				submit("neg");
			}
		});

		// CANCEL
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Loj.d(TAG, "labelCancel onClick");
				// 何もしない。
				// Do nothing.
			}
		});

		// アラートダイアログのインスタンスを生成
		AlertDialog alertDialog = builder.create();

		// A lent banner is left as its owner set it up; only the dialog's own banner gets this
		// listener, auto-refresh, the preplay ad unit and a load.
		if (selfPreplay) {
			if (moPubViewPreplay != null) {
				Loj.d(TAG, "start mopub_id_preplay " + getString(R.string.mopub_id_preplay));
				moPubViewPreplay.setBannerAdListener(this);
				moPubViewPreplay.setAutorefreshEnabled(true);
				moPubViewPreplay.setAdUnitId(getString(R.string.mopub_id_preplay));
				moPubViewPreplay.loadAd();
			} else {
				Loj.d(TAG, "ERROR: moPubViewPreplay is null");
			}
		}

		return alertDialog;
	}

	/**
	 * PLAYまたはREGISTER or UNREGISTERの選択結果を対象Fragmentへ送信
	 * 
	 * @param op 選択結果
	 */
	void submit(String op) {
		// The support-library target wins when both are set. With neither set the result is
		// dropped, yet the dialog is still dismissed.
		Intent i = new Intent();
		i.putExtra("op", op);
		if (v4_target != null) {
			v4_target.onActivityResult(getTargetRequestCode(),
			  Activity.RESULT_OK, i);
		} else if (app_target != null) {
			app_target.onActivityResult(getTargetRequestCode(),
			  Activity.RESULT_OK, i);
		}
		dismiss();
	}

	/**
	 * The banner callbacks only log. This class registers itself as listener on its own banner
	 * alone.
	 */
	@Override
	public void onBannerLoaded(MoPubView banner) {
		/*
		 * Get here, if advertisement is loaded successfully.
		 */
		Loj.d(TAG, "onBannerLoaded");
	}

	@Override
	public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
		/*
		 * Get here, if advertisement loading is failed.
		 */
		Loj.d(TAG, "onBannerFailed " + errorCode.toString());
	}

	@Override
	public void onBannerClicked(MoPubView banner) {
		/*
		 * Get here, if advertisement is clicked.
		 */
		Loj.d(TAG, "onBannerClicked");
	}

	@Override
	public void onBannerExpanded(MoPubView banner) {
		/*
		 * Get here, if advertisement view is expanded.
		 */
		Loj.d(TAG, "onBannerExpanded");
	}

	@Override
	public void onBannerCollapsed(MoPubView banner) {
		/*
		 * Get here, if advertisement view is closed.
		 */
		Loj.d(TAG, "onBannerCollapsed");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Loj.d(TAG, "onDestroyView");
		// Returns a moved banner to its original parent, hidden, so the calling screen can reuse
		// it for the next dialog. A banner left in place (locked) still has its parent.
		relativeLayout.removeView(moPubViewPreplay);
		if (preplayParent != null && moPubViewPreplay.getParent() == null) {
			moPubViewPreplay.setVisibility(View.GONE);
			preplayParent.addView(moPubViewPreplay);
		}
	}
}
