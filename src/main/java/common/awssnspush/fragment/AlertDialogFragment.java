/*
 * Shows a push message as a modal alert whose title, body, message ID, Block-button flag and OK
 * intent all live in the fragment's arguments, so the framework can rebuild the dialog from its
 * Bundle. The OK button starts the stored intent if there is one, and the other button and
 * cancelling only dismiss. onAttach picks the listener: the host activity if it implements
 * OnDialogFinishedListener, otherwise a no-op implementation. onDestroyView calls that listener,
 * so onAttach has to run first.
 */
package common.awssnspush.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import common.awssnspush.util.Logger;

public class AlertDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";

    private static final String ARG_BODY = "body";

    private static final String ARG_MESSAGE_ID = "messageId";

    private static final String ARG_SHOW_BLOCK_BUTTON = "showBlockButton";

    private static final String ARG_ONCLICK_INTENT = "onClickIntent";

    /**
     * Packs every value into the arguments Bundle instead of fields, so the values come back when
     * the framework recreates the fragment. Null strings or a null intent are stored as they are.
     */
    public static AlertDialogFragment newInstance(String title, String body, String messageId,
                                                  boolean showBlockButton, Intent onClickIntent) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_BODY, body);
        args.putString(ARG_MESSAGE_ID, messageId);
        args.putBoolean(ARG_SHOW_BLOCK_BUTTON, showBlockButton);
        args.putParcelable(ARG_ONCLICK_INTENT, onClickIntent);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Not null once onAttach has run, because a host that is not a listener gets a no-op
     * implementation.
     */
    private OnDialogFinishedListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnDialogFinishedListener) {
            mListener = (OnDialogFinishedListener) activity;
        } else {
            mListener = new OnDialogFinishedListener() {
                @Override
                public void onDialogFinished() {
                    // No-op.
                }
            };
        }
    }

    /**
     * Creates and returns {@link Dialog} instance with arguments.
     *
     * @param savedInstanceState The last saved instance state of the DialogFragment, or {@code null}.
     * @return {@link Dialog} instance
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // args is final so the anonymous OK listener can read the intent when the button is
        // clicked, not when the dialog is built.
        final Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_BODY))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent onClickIntent = args.getParcelable(ARG_ONCLICK_INTENT);
                        // A message without a click intent makes OK a plain dismiss.
                        if (onClickIntent != null) {
                            try {
                                // If no activity can handle the intent, the
                                // ActivityNotFoundException is caught, so tapping OK does not
                                // crash and the dialog still closes.
                                startActivity(onClickIntent);
                            } catch (ActivityNotFoundException e) {
                            }
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // No-op.
                    }
                });
        // Block and Cancel do nothing beyond dismissing; the listener is told in onDestroyView.
        if (args.getBoolean(ARG_SHOW_BLOCK_BUTTON, false)) {
            builder.setNegativeButton("Block", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // No-op.
                }
            });
        } else {
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // No-op; onDestroyView tells the listener.
                }
            });
        }
        AlertDialog dialog = builder.create();
        Logger.d("dialog=%s", dialog);
        return dialog;
    }

    /**
     * Notifies the listener that the dialog has finished.
     */
    @Override
    public void onDestroyView() {
        // Runs on every teardown, so the listener is told once for every way the dialog closes.
        mListener.onDialogFinished();
        super.onDestroyView();
    }

    /**
     * The host activity implements this to learn that the dialog has gone. onAttach detects it
     * with an instanceof check.
     */
    public interface OnDialogFinishedListener {
        void onDialogFinished();
    }
}
