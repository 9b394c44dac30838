/*
 * Builds an inflated ad dialog view once and hands out its parts. A Builder collects the title,
 * close-button listener, layout resource and an optional factory for the action area, and build
 * copies it into a DialogAd. The first call to any accessor inflates the layout, wires the close
 * button, sets the title, fills the actions container from the factory and records the ad
 * container. Later calls reuse that same view.
 */
package com.velvanor.android.app.ex.dialogad;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvanor.essentials.R;

/**
 * DialogAd はダイアログ形式の広告ビュー（閉じるボタン、タイトル、アクション、広告コンテナ）を組み立てるクラスです。
 * <p>
 * onDestroy()で removeAdView() すること。
 */
public class DialogAd {
    /**
     * Private copy made in build, so changing the caller's Builder afterwards does not alter this
     * dialog.
     */
    private Builder builder;
    /**
     * This field and actionsContainer are set only inside inflate, so both stay null until
     * getDialogView has run once.
     */
    private ViewGroup adViewContainer;
    private LayoutInflater layoutInflater;
    private ViewGroup rootView;
    private ViewGroup actionsContainer;
    private View dialogView;

    private DialogAd() {
    }

    private DialogAd(LayoutInflater layoutInflater, ViewGroup rootView, Builder builder) {
        this.layoutInflater = layoutInflater;
        this.rootView = rootView;
        this.builder = builder;

    }

    public View getDialogView() {
        // Lazy one-time inflation; every accessor below calls this first so the container fields
        // are filled before they are returned or used.
        if (dialogView == null) {
            dialogView = inflate(layoutInflater, builder.layoutId, rootView, false);
        }
        return dialogView;
    }

    public ViewGroup getActionsContainer() {
        getDialogView();
        return actionsContainer;
    }

    /**
     * @return returns ad view container. Caller must add ad view to the container.
     */
    public ViewGroup getAdViewContainer() {
        getDialogView();
        return adViewContainer;
    }

    /**
     * Convenient method to add ad to the container.
     */
    public void setAdView(View adView) {
        getDialogView();
        adViewContainer.addView(adView);
    }

    public void removeAdView() {
        // Null when the view was never inflated, in which case there is nothing to remove.
        if (adViewContainer != null) {
            adViewContainer.removeAllViews();
        }
    }

    private View inflate(LayoutInflater inflater, int resource, ViewGroup root, boolean attach) {
        // attach is false here, so root only supplies layout parameters and the caller decides
        // where the returned view is placed.
        View dialogView = inflater.inflate(resource, root, attach);

        // The layout must contain the close, title, actions-container and ad-container ids,
        // because each lookup result is used without a null check.
        dialogView.findViewById(R.id.dialog_ad__close).setOnClickListener(
                builder.closeButtonClickListener);

        TextView title = (TextView) dialogView.findViewById(R.id.dialog_ad__title);
        title.setText(builder.title);

        actionsContainer = (ViewGroup) dialogView
                .findViewById(R.id.dialog_ad__actions_container);
        inflateActions(inflater, actionsContainer);

        adViewContainer = (ViewGroup) dialogView.findViewById(R.id.dialog_ad__adview_container);

        return dialogView;
    }

    private void inflateActions(LayoutInflater inflater, ViewGroup container) {
        if (builder.actionsViewFactory == null) {
            return;
        }
        View actionsView = builder.actionsViewFactory.createActionsView(inflater, container);
        // A view the factory already attached (parent set) is not added again, since adding a
        // child that has a parent makes addView throw.
        if (actionsView != null && actionsView.getParent() == null) {
            actionsContainer.addView(actionsView);
        }

    }


    public static interface ActionsViewFactory {
        View createActionsView(LayoutInflater inflater, ViewGroup root);
    }

    public static class Builder {
        private CharSequence title;
        private View.OnClickListener closeButtonClickListener;
        private int layoutId = R.layout.dialog_ad__actions_above;
        private ActionsViewFactory actionsViewFactory;

        public Builder() {
        }

        public Builder(Builder builder) {
            this.title = builder.title;
            this.closeButtonClickListener = builder.closeButtonClickListener;
            this.actionsViewFactory = builder.actionsViewFactory;
            this.layoutId = builder.layoutId;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder closeButtonClickListener(View.OnClickListener closeButtonClickListener) {
            this.closeButtonClickListener = closeButtonClickListener;
            return this;
        }

        public Builder layout(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder actionsViewFactory(ActionsViewFactory actionsViewFactory) {
            this.actionsViewFactory = actionsViewFactory;
            return this;
        }

        public DialogAd build(LayoutInflater layoutInflater, ViewGroup rootView) {
            return new DialogAd(layoutInflater, rootView, new Builder(this));
        }
    }
}
