/*
 * Lets a ViewPager's swiping be switched off: while the flag set by setSwipeHold is true, both
 * touch handling and interception return false, so the pager ignores touch gestures and lets its
 * children receive them.
 */
package my.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HoldableViewPager extends ViewPager {

	boolean isSwipeHold_ = false;

	public HoldableViewPager(Context context) {
		super(context);
	}

	public HoldableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeHold(boolean b) {
		isSwipeHold_ = b;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return isSwipeHold_ ? false : super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return isSwipeHold_ ? false : super.onInterceptTouchEvent(event);
	}

}
