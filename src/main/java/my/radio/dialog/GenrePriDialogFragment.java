/*
 * Asks the user, for one genre, whether to open its stations or its sub-genres, and passes the
 * answer to the fragment that opened it by calling that fragment's onActivityResult directly.
 * newInstance puts the genre id, name and a child flag in the arguments bundle, and onCreateDialog
 * reads them back to build the two buttons, which both end in submit with op "pos" or "neg".
 */
package my.radio.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import common.dbgutil.Loj;

import unnamed.AppResources;

public class GenrePriDialogFragment extends DialogFragment {
    static final String TAG = "MyDialogFragment";
    /**
     * setTargetFragment keeps the caller and request code that submit later answers; the genre
     * values go in the arguments bundle so they survive the system recreating the fragment.
     */
    public static GenrePriDialogFragment newInstance(Fragment target, int requestCode, boolean haschildren, String genre_id, String genre_name) {

        GenrePriDialogFragment frag = new GenrePriDialogFragment();
        frag.setTargetFragment(target, requestCode);

        Bundle args = new Bundle();
        args.putBoolean("haschildren", haschildren);
        args.putString("genre_id", genre_id);
        args.putString("genre_name", genre_name);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String genre_id = getArguments().getString("genre_id");
        final String genre_name = getArguments().getString("genre_name");
        final boolean haschildren = getArguments().getBoolean("haschildren");
        
        // set string
        final String app_name = getString(AppResources.StringIds.app_name);
        
        // dialog builder
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
            .setIcon(AppResources.DrawableRes.ic_launcher)
            .setTitle(app_name)
            // set button POSITIVE string
            .setPositiveButton(getString(AppResources.StringIds.pri_genre_popup_station),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Loj.d(TAG, "setPositiveButton onClick");
                        
                        String op = "pos"; // for station
                        submit(op, genre_id, genre_name);
                    }
                })
            // set button NEGATIVE string
            .setNegativeButton(AppResources.StringIds.pri_genre_popup_2nd,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Loj.d(TAG, "setNegativeButton onClick");
                        
                        // A genre without children sends nothing back: the button then only shows
                        // a toast with the genre id, and the dialog closes as it does for any
                        // AlertDialog button.
                        if(haschildren){
                            String op = "neg"; // for second genre
                            submit(op, genre_id, genre_name);
                        } else {
                            Toast.makeText(getActivity(), "no children: genre.id="+genre_id, Toast.LENGTH_SHORT).show();    
                        }
                        
                    }
                }).create();
        
        // submit the station choice right away
        String op = "pos"; // for station
        submit(op, genre_id, genre_name);
        
        return dialog;
    }

    /**
     * Sends op, genre_id and genre_name with RESULT_OK and the stored request code, then closes;
     * with no target it only closes, so the caller hears nothing.
     */
    void submit(String op, String genre_id, String genre_name){
        // get the handle of the initiator
        Fragment targetFragment  = getTargetFragment();
        // it should never be null
        if(targetFragment == null){
            Loj.d(TAG, "Error: null target");
            dismiss();
            return;
        }
        // send back the user result
        Intent intent = new Intent();
        intent.putExtra("op", op);
        intent.putExtra("genre_id", genre_id);
        intent.putExtra("genre_name", genre_name);
        // target to onActicityResult()
        targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        dismiss(); // close this dialog
    }
}
