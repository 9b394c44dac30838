// Stand-in for android.support.v7.app.AppCompatActivity (not served): the r7 FragmentActivity with a support action bar. setSupportActionBar(Toolbar) makes the layout's Toolbar the bar (without Activity.setActionBar, which throws when the window has a decor action bar): the options menu (activity and fragments) is built on the Toolbar and its items reach onOptionsItemSelected.
package android.support.v7.app;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

public class AppCompatActivity extends FragmentActivity {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Toolbar mToolbar;
	private ActionBar mActionBar;
	private boolean mToolbarMenuPending;

	private final Runnable mBuildToolbarMenu = new Runnable() {
		@Override
		public void run() {
			mToolbarMenuPending = false;
			buildToolbarMenu();
		}
	};

	public void setSupportActionBar(Toolbar toolbar) {
		mToolbar = toolbar;
		mActionBar = new ActionBar(this, toolbar);
		if (toolbar != null) {
			toolbar.setOnMenuItemClickListener(new android.widget.Toolbar.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					return onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
				}
			});
		}
		invalidateOptionsMenu();
	}

	/** Never null: without a Toolbar the bar forwards to the window's action bar, if any. */
	public ActionBar getSupportActionBar() {
		// AppCompatActivity gives null when the theme has no action bar and no Toolbar is set.
		// This stub always returns a bar.
		if (mActionBar == null) {
			mActionBar = new ActionBar(this, null);
		}
		return mActionBar;
	}

	/** Rebuilds the Toolbar's menu on the next main-loop turn (several invalidations make one rebuild). */
	@Override
	public void invalidateOptionsMenu() {
		super.invalidateOptionsMenu();
		if (mToolbar != null && !mToolbarMenuPending) {
			mToolbarMenuPending = true;
			mHandler.post(mBuildToolbarMenu);
		}
	}

	/** With a Toolbar the options menu lives there, not in the window's panel or action bar. */
	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		if (featureId == Window.FEATURE_OPTIONS_PANEL && mToolbar != null) {
			return false;
		}
		return super.onCreatePanelMenu(featureId, menu);
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mBuildToolbarMenu);
		mToolbarMenuPending = false;
		super.onDestroy();
	}

	private void buildToolbarMenu() {
		if (mToolbar == null || isFinishing()) {
			return;
		}
		Menu menu = mToolbar.getMenu();
		menu.clear();
		// As the support library's toolbar bar: a menu that is not created or not prepared shows empty.
		if (!super.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)
				|| !onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)) {
			menu.clear();
		}
	}
}
