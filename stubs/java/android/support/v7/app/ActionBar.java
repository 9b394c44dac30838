// Stand-in for android.support.v7.app.ActionBar (not served): the bar returned by AppCompatActivity.getSupportActionBar(). With a Toolbar set by setSupportActionBar it drives that Toolbar (title, logo/icon, up indicator, as the support library's toolbar action bar does); without one it forwards to the window's platform action bar when the theme has one, and otherwise only keeps the values.
package android.support.v7.app;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.widget.Toolbar;

public class ActionBar {
	private static final int DISPLAY_USE_LOGO = 0x1;
	private static final int DISPLAY_SHOW_HOME = 0x2;
	private static final int DISPLAY_HOME_AS_UP = 0x4;
	private static final int DISPLAY_SHOW_TITLE = 0x8;

	private final Activity mActivity;
	private final Toolbar mToolbar;
	private int mDisplayOptions = DISPLAY_SHOW_HOME | DISPLAY_SHOW_TITLE;
	private CharSequence mTitle;
	private Drawable mIcon;
	private Drawable mLogo;

	/** toolbar may be null: the window's platform action bar is used then, if there is one. */
	ActionBar(Activity activity, Toolbar toolbar) {
		mActivity = activity;
		mToolbar = toolbar;
		mTitle = activity.getTitle();
		if (mToolbar != null) {
			mToolbar.setTitle(mTitle);
		}
	}

	public void setTitle(CharSequence title) {
		mTitle = title;
		if (mToolbar != null) {
			if ((mDisplayOptions & DISPLAY_SHOW_TITLE) != 0) {
				mToolbar.setTitle(title);
			}
		} else if (platformBar() != null) {
			platformBar().setTitle(title);
		}
	}

	public void setIcon(int resId) {
		mIcon = resId != 0 ? mActivity.getDrawable(resId) : null;
		if (mToolbar != null) {
			updateToolbarLogo();
		} else if (platformBar() != null) {
			platformBar().setIcon(resId);
		}
	}

	public void setLogo(int resId) {
		mLogo = resId != 0 ? mActivity.getDrawable(resId) : null;
		if (mToolbar != null) {
			updateToolbarLogo();
		} else if (platformBar() != null) {
			platformBar().setLogo(resId);
		}
	}

	public void setDisplayUseLogoEnabled(boolean useLogo) {
		setDisplayOption(DISPLAY_USE_LOGO, useLogo);
		if (mToolbar == null && platformBar() != null) {
			platformBar().setDisplayUseLogoEnabled(useLogo);
		}
	}

	public void setDisplayShowHomeEnabled(boolean showHome) {
		setDisplayOption(DISPLAY_SHOW_HOME, showHome);
		if (mToolbar == null && platformBar() != null) {
			platformBar().setDisplayShowHomeEnabled(showHome);
		}
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		setDisplayOption(DISPLAY_HOME_AS_UP, showHomeAsUp);
		if (mToolbar == null && platformBar() != null) {
			platformBar().setDisplayHomeAsUpEnabled(showHomeAsUp);
		}
	}

	public void setDisplayShowTitleEnabled(boolean showTitle) {
		setDisplayOption(DISPLAY_SHOW_TITLE, showTitle);
		if (mToolbar == null && platformBar() != null) {
			platformBar().setDisplayShowTitleEnabled(showTitle);
		}
	}

	private void setDisplayOption(int option, boolean enabled) {
		int old = mDisplayOptions;
		mDisplayOptions = enabled ? (old | option) : (old & ~option);
		if (mToolbar == null || old == mDisplayOptions) {
			return;
		}
		if (option == DISPLAY_SHOW_TITLE) {
			mToolbar.setTitle(enabled ? mTitle : null);
		} else if (option == DISPLAY_HOME_AS_UP) {
			mToolbar.setNavigationIcon(enabled ? themeUpIndicator() : null);
		} else {
			updateToolbarLogo();
		}
	}

	/** As the support toolbar action bar: home shown means the logo (when used and set) or else the icon. */
	private void updateToolbarLogo() {
		Drawable logo = null;
		if ((mDisplayOptions & DISPLAY_SHOW_HOME) != 0) {
			logo = ((mDisplayOptions & DISPLAY_USE_LOGO) != 0 && mLogo != null) ? mLogo : mIcon;
		}
		mToolbar.setLogo(logo);
	}

	private Drawable themeUpIndicator() {
		TypedArray a = mActivity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.homeAsUpIndicator });
		try {
			return a.getDrawable(0);
		} finally {
			a.recycle();
		}
	}

	private android.app.ActionBar platformBar() {
		return mActivity.getActionBar();
	}
}
