// Stand-in for android.support.v7.app.ActionBarDrawerToggle (not served): puts a drawer indicator (three bars, no arrow animation) in the Toolbar's navigation button; the button, or the home item given to onOptionsItemSelected, opens or closes the start drawer.
package android.support.v7.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
	private final DrawerLayout mDrawerLayout;
	private final Toolbar mToolbar;
	private final int mOpenDrawerContentDescRes;
	private final int mCloseDrawerContentDescRes;
	private final Drawable mIndicator;

	/** toolbar may be null: then only the home item given to onOptionsItemSelected toggles the drawer. */
	public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
			int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		mDrawerLayout = drawerLayout;
		mToolbar = toolbar;
		mOpenDrawerContentDescRes = openDrawerContentDescRes;
		mCloseDrawerContentDescRes = closeDrawerContentDescRes;
		mIndicator = new DrawerIndicator(toolbar != null ? toolbar.getContext() : activity);
		if (mToolbar != null) {
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggle();
				}
			});
		}
	}

	/** Shows the indicator and the description matching the drawer's current state. */
	public void syncState() {
		if (mToolbar != null) {
			mToolbar.setNavigationIcon(mIndicator);
		}
		updateContentDescription(mDrawerLayout.isDrawerOpen(GravityCompat.START));
	}

	public void onConfigurationChanged(Configuration newConfig) {
		syncState();
	}

	/** True when the item is the home item, after opening or closing the drawer. */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item != null && item.getItemId() == android.R.id.home) {
			toggle();
			return true;
		}
		return false;
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		// The indicator is not animated: the drawer opens and closes at once.
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		updateContentDescription(true);
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		updateContentDescription(false);
	}

	/** Subclasses that override onDrawerOpened/Closed without super still get the right description here. */
	@Override
	public void onDrawerStateChanged(int newState) {
		// The library's toggle does nothing on state changes. This stub also resets the
		// description on every STATE_IDLE.
		if (newState == DrawerLayout.STATE_IDLE) {
			updateContentDescription(mDrawerLayout.isDrawerOpen(GravityCompat.START));
		}
	}

	private void toggle() {
		if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
			mDrawerLayout.closeDrawer(GravityCompat.START);
		} else {
			mDrawerLayout.openDrawer(GravityCompat.START);
		}
	}

	/** The button says what a tap does: close when open, open when closed. */
	private void updateContentDescription(boolean open) {
		if (mToolbar != null) {
			mToolbar.setNavigationContentDescription(open ? mCloseDrawerContentDescRes : mOpenDrawerContentDescRes);
		}
	}

	/** Three horizontal bars in a 24dp square, in the theme's control colour. */
	private static class DrawerIndicator extends Drawable {
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final int mSize;

		DrawerIndicator(Context context) {
			mSize = Math.round(24 * context.getResources().getDisplayMetrics().density);
			TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.colorControlNormal });
			try {
				mPaint.setColor(a.getColor(0, Color.DKGRAY));
			} finally {
				a.recycle();
			}
		}

		@Override
		public void draw(Canvas canvas) {
			Rect b = getBounds();
			float unit = Math.min(b.width(), b.height()) / 24f;
			for (int top : new int[] { 6, 11, 16 }) {
				canvas.drawRect(b.left + 3 * unit, b.top + top * unit, b.left + 21 * unit, b.top + (top + 2) * unit, mPaint);
			}
		}

		@Override
		public int getIntrinsicWidth() {
			return mSize;
		}

		@Override
		public int getIntrinsicHeight() {
			return mSize;
		}

		@Override
		public void setAlpha(int alpha) {
			mPaint.setAlpha(alpha);
			invalidateSelf();
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			mPaint.setColorFilter(colorFilter);
			invalidateSelf();
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
