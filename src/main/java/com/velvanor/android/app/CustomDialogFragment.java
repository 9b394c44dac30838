/*
 * Dialog fragment base whose content view is either embedded normally or handed to a DialogBuilder
 * to wrap in a custom Dialog. onCreateView and onCreateDialog share one flag so that createView
 * runs on only one of the two paths.
 */
package com.velvanor.android.app;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class CustomDialogFragment extends DialogFragment {

    public static interface DialogBuilder {
        Dialog createCustomDialog(View view);
    }

    
    
    /**
     * True when onCreateView built the content itself, in which case onCreateDialog falls back to
     * the default dialog.
     */
    private boolean viewCreated;
    
    abstract public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
        
    abstract public DialogBuilder getDialogBuilder();
        
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        
        // getDialogBuilder is called here and twice in onCreateDialog, so it must give the same
        // answer each time or the two paths can disagree.
        if (getShowsDialog() && getDialogBuilder() != null) {
            viewCreated = false;
        }
        else {
            viewCreated = true;
            v = createView(inflater, container, savedInstanceState);
        }
        
        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        
        if (viewCreated || getDialogBuilder() == null) {
            dialog = super.onCreateDialog(savedInstanceState);
        }
        else {
            // Inflates with no parent because the custom dialog, not a container view, will hold
            // the view.
            final View v = createView(getActivity().getLayoutInflater(), null, savedInstanceState);
            dialog = getDialogBuilder().createCustomDialog(v);
        }
        
        return dialog;
    }
}
