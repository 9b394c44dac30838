/*
 * Shows a station action dialog that holds a MoPub banner in its layout and reports the chosen
 * action to the fragment that opened it through that fragment's onActivityResult, with op "pos"
 * for play and "neg" for the favorite action. The banner is either handed in through newInstance,
 * then lifted from its current parent for the dialog's life and put back afterwards, or taken from
 * the dialog's own layout, then also set up, loaded and destroyed by this fragment. The mode
 * decides only the neutral button's label.
 */
package my.radio.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import common.dbgutil.Loj;

import unnamed.AppResources;

public class StationDialogFragment extends DialogFragment implements MoPubView.BannerAdListener  {
    static final String TAG = "StationDialogFragment";

    /**
     * Favorites mode offers removing the station; search, history and my-list all offer adding it.
     */
    public static final int MODE_SEARCH = 0;
    public static final int MODE_FAVORITE = 1;
    public static final int MODE_HISTORY = 2;
    public static final int MODE_MYLIST = 3;
    
    private int mode = MODE_SEARCH; // default
    
    /**
     * A non-null preplay banner is borrowed: selfPreplay turns false, so this fragment shows it
     * but never configures, loads or destroys it. mode and the banner are also set straight on the
     * new instance.
     */
    public static StationDialogFragment newInstance(Fragment target, int requestCode, int mode, MoPubView preplay) {
        Loj.d(TAG, "newInstance requestCode=" + requestCode + " mode=" + mode + " preplay=" + preplay);
        StationDialogFragment frag = new StationDialogFragment();
        // mode is kept in the arguments too, so a fragment recreated by the system keeps it.
        frag.mode = mode;
        frag.setTargetFragment(target, requestCode);
        if (preplay != null) {
            frag.moPubViewPreplay = preplay;
            frag.selfPreplay = false;
        }
        Loj.d(TAG, "selfPreplay=" + frag.selfPreplay);

        Bundle args = new Bundle();
        args.putInt("mode", mode);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Where the banner hung before it moved into this dialog; onDestroyView puts it back there.
     */
    private ViewGroup preplayParent;
    private RelativeLayout relativeLayout;
    private View adView;
    private MoPubView moPubViewPreplay;
    /**
     * True when the banner comes from this dialog's own layout, so this fragment must load and
     * destroy it.
     */
    private Boolean selfPreplay = true;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The bundle value wins; the field set by newInstance is only the fallback.
        mode = getArguments().getInt("mode", mode);
        Loj.d(TAG, "onCreateDialog mode=" + mode);

        // set string
        final String app_name = getString(AppResources.StringIds.app_name);
        String labelPos;
        String labelNeg;

        if (mode == MODE_SEARCH) {
            labelPos = getString(AppResources.StringIds.station_popup_play);
            labelNeg = getString(AppResources.StringIds.station_popup_reg_faverate);
            Loj.d(TAG, "MODE_SEARCH labelNeg=" + labelNeg);
        } else if (mode == MODE_FAVORITE) {
            labelPos = getString(AppResources.StringIds.station_popup_play);
            labelNeg = getString(AppResources.StringIds.station_popup_unreg_faverate); // unregister
            Loj.d(TAG, "MODE_FAVORITE labelNeg=" + labelNeg);
        } else { // MODE_HISTORY or MODE_MYLIST
            labelPos = getString(AppResources.StringIds.station_popup_play);
            labelNeg = getString(AppResources.StringIds.station_popup_reg_faverate);
            Loj.d(TAG, "MODE DEFAULT labelNeg=" + labelNeg);
        }
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        adView = inflater.inflate(AppResources.LayoutIds.station_dialog, null);
        // set loading mopubview, prefer from parameters
        if (moPubViewPreplay == null) {
            moPubViewPreplay = (MoPubView) adView.findViewById(AppResources.ViewIds.mopub_preplay_view);
            Loj.d(TAG, "create moPubViewPreplay=" + moPubViewPreplay);
        }
        relativeLayout = (RelativeLayout) adView.findViewById(AppResources.ViewIds.mopub_preplay_root);
        // A view may have only one parent and addView throws IllegalStateException otherwise, so
        // the banner is detached from its old parent before going into relativeLayout.
        preplayParent = (ViewGroup) moPubViewPreplay.getParent();
        if (preplayParent != null) {
            preplayParent.removeView(moPubViewPreplay);
        }
        moPubViewPreplay.setVisibility(View.VISIBLE);
        relativeLayout.addView(moPubViewPreplay);
        
        // dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(adView);
        builder.setTitle(app_name);
        
        // set button POSITIVE string
        builder.setPositiveButton(labelPos, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Loj.d(TAG, "setPositiveButton onClick");
                
                String op = "pos"; // for station
                submit(op);
                
            }
        });
        
        // set button NEGATIVE string
        builder.setNeutralButton(labelNeg, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Loj.d(TAG, "setNegativeButton onClick");
                
                String op = "neg"; // for favorite
                submit(op);
            }
        });
        
        // Cancel sends nothing back; AlertDialog closes on any button press.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Loj.d(TAG, "labelCancel onClick");
            }
        });
        
        AlertDialog dialog = builder.create();

        // Only an owned banner gets this listener, auto-refresh, the ad unit id and a load; a
        // borrowed one is shown as it already is.
        if (selfPreplay) {
            // MoPub
            if (moPubViewPreplay != null) {
                Loj.d(TAG, "start mopub_id_preplay " + getString(AppResources.StringIds.mopub_id_preplay));
                moPubViewPreplay.setBannerAdListener(this);
                moPubViewPreplay.setAutorefreshEnabled(true);
                moPubViewPreplay.setAdUnitId(getString(AppResources.StringIds.mopub_id_preplay));
                moPubViewPreplay.loadAd();
            } else {
                Loj.d(TAG, "ERROR: moPubViewPreplay is null");
            }
        }
        return dialog;
    }

    /**
     * Sends op to the target's onActivityResult with RESULT_OK and the stored request code, then
     * dismisses; a missing target only dismisses.
     */
    void submit(String op) {
        // get the handle of the initiator
        Fragment targetFragment = getTargetFragment();
        // it should never be null
        if (targetFragment == null) {
            Loj.d(TAG, "Error: null target");
            dismiss();
            return;
        }
        // send back the user result
        Intent intent = new Intent();
        intent.putExtra("op", op);
        // target to onActicityResult()
        targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        dismiss(); // close this dialog
    }

    /**
     * The banner callbacks only log; no dialog state depends on them.
     */
    @Override
    public void onBannerLoaded(MoPubView view) {
        Loj.d(TAG, "onBannerLoaded");
    }

    @Override
    public void onBannerFailed(MoPubView view, MoPubErrorCode code) {
        Loj.d(TAG, "onBannerFailed " + code.toString());
    }

    @Override
    public void onBannerClicked(MoPubView view) {
        Loj.d(TAG, "onBannerClicked");
    }

    @Override
    public void onBannerExpanded(MoPubView view) {
        Loj.d(TAG, "onBannerExpanded");
    }

    @Override
    public void onBannerCollapsed(MoPubView view) {
        Loj.d(TAG, "onBannerCollapsed");
    }

    /**
     * Moves the banner out of this dialog's layout and back into its earlier parent, hidden,
     * before the view goes, so a borrowed banner is whole again for its owner. For an owned banner
     * that earlier parent lies inside this dialog's own layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Loj.d(TAG, "onDestroyView");
        relativeLayout.removeView(moPubViewPreplay);
        if (preplayParent != null) {
            moPubViewPreplay.setVisibility(View.GONE);
            preplayParent.addView(moPubViewPreplay);
        }
        // This dialog's own banner ends with its view; a new view takes and loads a new one.
        if (selfPreplay) {
            moPubViewPreplay.destroy();
            moPubViewPreplay = null;
        }
    }
}
