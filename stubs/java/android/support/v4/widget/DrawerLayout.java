// Stand-in for android.support.v4.widget.DrawerLayout (not in support-v4 r7): a FrameLayout whose first child is the content and whose child with a start/end layout_gravity is a drawer, GONE while closed and shown over the content (with a scrim and the drawer shadow) while open; a tap outside an open drawer closes it. No drag gestures or animation.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

	/** The drawer is settled (fully open or fully closed). */
	public static final int STATE_IDLE = 0;

	/** Colour drawn over the content while a drawer is open (60% black, as the support library). */
	private static final int SCRIM_COLOR = 0x99000000;

	/** Receives the drawer's open and close events. */
	public interface DrawerListener {
		void onDrawerSlide(View drawerView, float slideOffset);

		void onDrawerOpened(View drawerView);

		void onDrawerClosed(View drawerView);

		void onDrawerStateChanged(int newState);
	}

	private DrawerListener mListener;
	private Drawable mShadowLeft;
	private Drawable mShadowRight;

	public DrawerLayout(Context context) {
		super(context);
	}

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setDrawerListener(DrawerListener listener) {
		mListener = listener;
	}

	/** Shadow drawn along the content-side edge of the open drawer that has this gravity. */
	public void setDrawerShadow(int resId, int gravity) {
		Drawable shadow = getContext().getDrawable(resId);
		int absGravity = Gravity.getAbsoluteGravity(gravity, getLayoutDirection());
		if ((absGravity & Gravity.LEFT) == Gravity.LEFT) {
			mShadowLeft = shadow;
		}
		if ((absGravity & Gravity.RIGHT) == Gravity.RIGHT) {
			mShadowRight = shadow;
		}
		invalidate();
	}

	public void openDrawer(int gravity) {
		openDrawer(requireDrawer(gravity));
	}

	public void openDrawer(View drawerView) {
		checkDrawer(drawerView);
		if (isDrawerOpen(drawerView)) {
			return;
		}
		// Opens at once. DrawerLayout instead slides the drawer in and reports STATE_SETTLING
		// before STATE_IDLE.
		drawerView.setVisibility(View.VISIBLE);
		bringChildToFront(drawerView);
		invalidate();
		if (mListener != null) {
			mListener.onDrawerSlide(drawerView, 1f);
			mListener.onDrawerOpened(drawerView);
			mListener.onDrawerStateChanged(STATE_IDLE);
		}
	}

	public void closeDrawer(int gravity) {
		closeDrawer(requireDrawer(gravity));
	}

	public void closeDrawer(View drawerView) {
		checkDrawer(drawerView);
		if (!isDrawerOpen(drawerView)) {
			return;
		}
		// A closed drawer is GONE in this stub, so it is left out of measuring. DrawerLayout keeps
		// a closed drawer INVISIBLE.
		drawerView.setVisibility(View.GONE);
		invalidate();
		if (mListener != null) {
			mListener.onDrawerSlide(drawerView, 0f);
			mListener.onDrawerClosed(drawerView);
			mListener.onDrawerStateChanged(STATE_IDLE);
		}
	}

	/** Closes every open drawer. */
	public void closeDrawers() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (isDrawerView(child)) {
				closeDrawer(child);
			}
		}
	}

	public boolean isDrawerOpen(View drawer) {
		checkDrawer(drawer);
		// Here "open" means VISIBLE. DrawerLayout keeps an open flag instead, so setting the
		// view's visibility directly opens or closes a drawer only in this stub.
		return drawer.getVisibility() == View.VISIBLE;
	}

	/** False when there is no drawer with that gravity. */
	public boolean isDrawerOpen(int drawerGravity) {
		View drawer = findDrawerWithGravity(drawerGravity);
		return drawer != null && isDrawerOpen(drawer);
	}

	/** A drawer starts closed, whether inflated or added later. */
	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		if (isDrawerView(child)) {
			child.setVisibility(View.GONE);
		}
	}

	/** A touch outside the open drawer closes it and goes no further. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View open = findOpenDrawer();
		if (open != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN && isOutside(open, ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View open = findOpenDrawer();
		if (open != null) {
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && isOutside(open, ev)) {
				closeDrawers();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** Draws the scrim under an open drawer and its shadow beside it. */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean openDrawer = isDrawerView(child) && child.getVisibility() == View.VISIBLE;
		if (openDrawer) {
			canvas.drawColor(SCRIM_COLOR);
		}
		boolean result = super.drawChild(canvas, child, drawingTime);
		if (openDrawer) {
			if (isAtGravity(child, Gravity.LEFT) && mShadowLeft != null) {
				int w = mShadowLeft.getIntrinsicWidth();
				mShadowLeft.setBounds(child.getRight(), child.getTop(), child.getRight() + w, child.getBottom());
				mShadowLeft.draw(canvas);
			} else if (isAtGravity(child, Gravity.RIGHT) && mShadowRight != null) {
				int w = mShadowRight.getIntrinsicWidth();
				mShadowRight.setBounds(child.getLeft() - w, child.getTop(), child.getLeft(), child.getBottom());
				mShadowRight.draw(canvas);
			}
		}
		return result;
	}

	private static boolean isOutside(View view, MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		return x < view.getLeft() || x >= view.getRight() || y < view.getTop() || y >= view.getBottom();
	}

	private View findOpenDrawer() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (isDrawerView(child) && child.getVisibility() == View.VISIBLE) {
				return child;
			}
		}
		return null;
	}

	private View findDrawerWithGravity(int gravity) {
		int absHorizGravity = Gravity.getAbsoluteGravity(gravity, getLayoutDirection())
				& Gravity.HORIZONTAL_GRAVITY_MASK;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (isDrawerView(child) && isAtGravity(child, absHorizGravity)) {
				return child;
			}
		}
		return null;
	}

	private View requireDrawer(int gravity) {
		View drawer = findDrawerWithGravity(gravity);
		if (drawer == null) {
			throw new IllegalArgumentException("No drawer view found with gravity " + Gravity.toString(gravity));
		}
		return drawer;
	}

	private void checkDrawer(View view) {
		if (!isDrawerView(view)) {
			throw new IllegalArgumentException("View " + view + " is not a sliding drawer");
		}
	}

	/** Left or right of its layout_gravity (resolved for the layout direction) is the given one. */
	private boolean isAtGravity(View child, int absHorizGravity) {
		int g = ((LayoutParams) child.getLayoutParams()).gravity;
		return (Gravity.getAbsoluteGravity(g, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK)
				== absHorizGravity;
	}

	/** A child laid out at the left or right edge is a drawer; the others are content. */
	private boolean isDrawerView(View child) {
		if (child == null || child.getParent() != this || !(child.getLayoutParams() instanceof LayoutParams)) {
			return false;
		}
		int g = ((LayoutParams) child.getLayoutParams()).gravity;
		if (g == LayoutParams.UNSPECIFIED_GRAVITY) {
			return false;
		}
		return isAtGravity(child, Gravity.LEFT) || isAtGravity(child, Gravity.RIGHT);
	}
}
