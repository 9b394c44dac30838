/*
 * Shows a DialogAd inside a dialog fragment, taking its title, layouts, button labels and ad view
 * from a Delegate. The delegate is the target fragment if it implements Delegate; otherwise it
 * comes from a DelegateProvider, which is the target fragment or the hosting activity. createView
 * builds the DialogAd from the delegate's spec, onActivityCreated adds the delegate's ad view to
 * the ad container, and onDestroy empties that container again. A click on the close or an action
 * button dismisses the dialog and then reports to the delegate.
 */
package com.velvanor.android.app.ex.dialogad;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.velvanor.android.app.CustomDialogFragment;
import com.velvanor.essentials.R;

public class DialogAdFragment extends CustomDialogFragment implements
        CustomDialogFragment.DialogBuilder {
    /**
     * Indexes passed to onButtonClick; 0 and 1 also match positions in the button id array used to
     * set up the action buttons.
     */
    public static final int BUTTON_INDEX_CANCEL = -1;
    public static final int BUTTON_INDEX_PRIMARY = 0;
    public static final int BUTTON_INDEX_SECONDARY = 1;

    private static final String ARG_CALLER_EXTRAS = "callerExtras";

    public static interface DialogSpec {
        int getActionButtonsLayoutId();

        int getDialogLayoutId();

        int getNumberOfButtons();

        CharSequence getButtonTitle(int buttonIndex);

        CharSequence getDialogTitle();
    }

    public static interface Delegate {
        void onButtonClick(DialogAdFragment df, int buttonIndex);
        void onDismissDialog(DialogAdFragment df);
        DialogSpec getDialogSpec(DialogAdFragment df);
        View getAdView(DialogAdFragment df);
    }

    public static interface DelegateProvider {
        Delegate getDelegate(DialogAdFragment df);
    }

    private ViewGroup adViewContainer;

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View clickedView) {
            handleClick(clickedView);
        }
    };

    private DialogAd.ActionsViewFactory dialogAdActionsViewFactory = new DialogAd.ActionsViewFactory() {

        @Override
        public View createActionsView(LayoutInflater inflater, ViewGroup root) {
            DialogAdFragment.DialogSpec spec = getDelegate().getDialogSpec(DialogAdFragment.this);
            View view = inflater.inflate(spec.getActionButtonsLayoutId(), root, false);
            // Position i in this array is button index i, so index 0 is the primary button and
            // index 1 the secondary.
            final int[] buttonViewIds = new int[] {
                    R.id.dialog_ad__button_primary,
                    R.id.dialog_ad__button_secondary,
            };
            // At most two buttons exist: a spec reporting 3 still sets up only two, and one
            // reporting 1 sets up only the primary and leaves the secondary as the layout defines
            // it.
            final int n_buttons = Math.min(2, spec.getNumberOfButtons());
            for (int i=0; i<n_buttons; i++) {
                Button button = (Button) view.findViewById(buttonViewIds[i]);
                setupButton(button, i, spec.getButtonTitle(i));
            }
            return view;
        }
    };

    public static DialogAdFragment newInstance() {
        return new DialogAdFragment().init(null, 0, null);
    }
    public static DialogAdFragment newInstance(Fragment delegate) {
        return newInstance(delegate, 0);
    }
    public static DialogAdFragment newInstance(Fragment delegate, int requestCode) {
        return newInstance(delegate, requestCode, null);
    }
    public static DialogAdFragment newInstance(Fragment delegate, int requestCode, Bundle extras) {
        if (!(delegate instanceof DelegateProvider)) {
            throw new IllegalArgumentException("targetFragment must be a DialogAdFragment.DelegateProvider");
        }
        return new DialogAdFragment().init(delegate, requestCode, extras);
    }

    public DialogAdFragment() {
        init(null, 0, null);
    }

    /**
     * Always stores an arguments bundle, even for null extras, so getCallerExtras has a bundle to
     * read; newInstance runs this again after the constructor, replacing that bundle.
     */
    private DialogAdFragment init(Fragment delegate, int requestCode, Bundle extras) {
        if (delegate != null) {
            setTargetFragment(delegate, requestCode);
        }
        Bundle args = new Bundle();
        args.putBundle(ARG_CALLER_EXTRAS, extras);
        setArguments(args);
        return this;
    }

    public Bundle getCallerExtras() {
        return getArguments().getBundle(ARG_CALLER_EXTRAS);
    }

    private DelegateProvider getDelegateProvider() {
        Fragment target = getTargetFragment();
        // Otherwise the hosting activity is cast, so it must implement DelegateProvider.
        if (target instanceof DelegateProvider) {
            return (DialogAdFragment.DelegateProvider) target;
        } else {
            return (DelegateProvider) getActivity();
        }
    }

    private Delegate getDelegate() {
        Fragment target = getTargetFragment();
        // A target fragment that is itself a Delegate takes precedence over any provider.
        if (target instanceof Delegate) {
            return (Delegate) target;
        } else {
            return getDelegateProvider().getDelegate(this);
        }
    }

    protected void handleClick(View clickedView) {
        // The dialog is dismissed and onDismissDialog fires before onButtonClick; a view with none
        // of the three ids gets only the dismiss notifications.
        getDialog().dismiss();
        getDelegate().onDismissDialog(this);
        int id = clickedView.getId();
        if (id == R.id.dialog_ad__close) {
            getDelegate().onButtonClick(this, BUTTON_INDEX_CANCEL);
        } else if (id == R.id.dialog_ad__button_primary) {
            getDelegate().onButtonClick(this, BUTTON_INDEX_PRIMARY);
        } else if (id == R.id.dialog_ad__button_secondary) {
            getDelegate().onButtonClick(this, BUTTON_INDEX_SECONDARY);
        }

    }

    private void setupButton(Button button, int index, CharSequence title) {
        if (button == null) {
            return;
        }
        // A null title hides the button and drops its listener, so a spec hides the secondary
        // button by giving it no title.
        if (title == null) {
            button.setVisibility(View.GONE);
            button.setOnClickListener(null);
        } else {
            button.setText(title);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(onClick);
        }

    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle instanceState) {
        DialogSpec spec = getDelegate().getDialogSpec(DialogAdFragment.this);
        DialogAd.Builder builder = new DialogAd.Builder()
                .layout(spec.getDialogLayoutId())
                .closeButtonClickListener(onClick)
                .actionsViewFactory(dialogAdActionsViewFactory);
        CharSequence title = spec.getDialogTitle();
        if (title != null) {
            builder.title(title);
        }
        DialogAd dialogAd = builder.build(inflater, container);
        // Kept for onActivityCreated, which adds the ad view, and onDestroy, which removes it.
        adViewContainer = dialogAd.getAdViewContainer();
        return dialogAd.getDialogView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View adView = getDelegate().getAdView(DialogAdFragment.this);
        // Runs after the view exists; an ad view that still has another parent would make addView
        // throw.
        adViewContainer.addView(adView);
    }

    @Override
    public DialogBuilder getDialogBuilder() {
        return this;
    }

    @Override
    public Dialog createCustomDialog(View content) {
        Dialog customDialog = new Dialog(getActivity());
        // Must come before setContentView, since Android accepts window features only before
        // content is set.
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A back-key cancel closes the dialog without going through handleClick, so neither
        // delegate callback fires in that case.
        customDialog.setCancelable(true);
        customDialog.setContentView(content);
        return customDialog;
    }

    @Override
    public void onDestroy() {
        if (adViewContainer != null) {
            // Detaches the ad view so it can later be added to another parent.
            adViewContainer.removeAllViews();
        }
        super.onDestroy();
    }

}
