/*
 * Full-window translucent dialog without a title bar; its transparent FrameLayout is the content
 * view that receives the ad views.
 */
package com.velvanor.android.interstitialad;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdPresentDialog extends Dialog {

    @SuppressWarnings("deprecation")
	public AdPresentDialog(final Context context) {
	super(context, android.R.style.Theme_Translucent_NoTitleBar);

	final FrameLayout contentView = new FrameLayout(getContext());
	contentView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	contentView.setBackgroundColor(0);

	getWindow().setContentView(contentView);
	this.contentView = contentView;
	// Back presses don't close it, so closing is left to the presenter's dismiss call.
	setCancelable(false);
    }

    private ViewGroup contentView;

    public ViewGroup getContentView() {
	return contentView;
    }
}
