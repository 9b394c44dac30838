/*
 * Builds a splash view by taking a caller-supplied view, or a new full-size vertical LinearLayout,
 * and setting a background image on it. An explicit Drawable wins over a resource id. The
 * constructor seeds the id from Common, so a default background applies unless it is overridden.
 */
package com.velvanor.android.app.splash.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.velvanor.util.Common;

public class SplashViewBuilder {
	private Context context;
	private View contentView;
	
	private SplashViewBuilder() {}
	public SplashViewBuilder(Context context) {
		this.context = context;
		drawable(Common.getBgImgResource(context));
	}
	
	public SplashViewBuilder contentView(View contentView) {
		this.contentView = contentView;
		return this;
	}
	
	private Drawable drawable;
	private int drawableResId;
	public SplashViewBuilder drawable(int drawableResId) {
		this.drawableResId = drawableResId;
		return this;
	}
	public SplashViewBuilder drawable(Drawable drawable) {
		this.drawable = drawable;
		return this;
	}
	public View build() {
		View view;
		// Without a supplied view, every build() creates a new layout.
		if (contentView == null) {
			view = createContentView();
		} else {
			view = contentView;
		}
		attachSplashImage(view);
		return view;
	}
	
	private View createContentView()
	{
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 0.0f);
		layout.setLayoutParams(param);
		return layout;
	}

	private void attachSplashImage(View contentView)
	{
		Drawable drawable = getSplashImageDrawable();
		if (drawable != null) {
			contentView.setBackgroundDrawable(drawable);
		}
	}

	private Drawable getSplashImageDrawable()
	{
		// A resource id of 0 means none; with neither source set, the view's existing background
		// is left unchanged.
		if (drawable != null){
			return drawable;
		} else if (drawableResId != 0) {
			return context.getResources().getDrawable(drawableResId);
		} else {
			return null;
		}
	}
	
}// class
