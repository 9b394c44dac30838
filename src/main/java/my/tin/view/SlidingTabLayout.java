/*
 * Keeps a row of text tabs in step with a ViewPager. setViewPager builds one tab per adapter page
 * into the inner TabStrip and installs InternalViewPagerListener on the pager. The listener stores
 * the current position and scroll fraction in the strip, scrolls this view so the active tab stays
 * in sight, then passes each callback on to the caller's listener. TabStrip.onDraw reads that
 * stored position and fraction to draw the indicator between two tabs, the bottom border and the
 * dividers. The tabs are built once, so the pager's adapter must be filled and set before
 * setViewPager is called, and setViewPager must be called again after the page count changes.
 */
package my.tin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip over a ViewPager: one text tab per page titled by the adapter's getPageTitle, a
 * coloured bar under the selected tab that follows the pager while it scrolls, and dividers
 * between tabs. A tap on a tab selects its page. The pager's page changes are forwarded to the
 * listener given to setOnPageChangeListener.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the colours of the indicator and of the divider after each tab position.
     */
    public interface TabColorizer {
        /**
         * Called with the selected position and, while the pager is between two pages, also with
         * the next one; the two colours are blended only when they differ.
         */
        int getIndicatorColor(int position);

        /**
         * Called for every tab except the last; the divider is drawn at the right edge of the tab
         * at that position.
         */
        int getDividerColor(int position);
    }

    /**
     * Indicator colour while no TabColorizer is set; the dividers then fall back to light grey.
     */
    private static final int DEFAULT_COLOR = 0xFF33B5E5;
    /**
     * The three sizes are in sp or dips; dp() turns the dips into pixels for the current screen
     * density.
     */
    private static final int TAB_TEXT_SIZE_SP = 12;
    private static final int TAB_PADDING_DIPS = 16;
    private static final int TITLE_OFFSET_DIPS = 24;

    /**
     * The only child of this scroll view; it holds the tab views in page order.
     */
    private final TabStrip mTabStrip;
    private final int mTitleOffset;
    private ViewPager mViewPager;
    /**
     * May be null; it is read on every pager callback, so it can be set before or after
     * setViewPager.
     */
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the width of this view when the tabs together are
        // narrower.
        setFillViewport(true);
        // Worked once at construction: at density 2.0 the 24 dips become 48 pixels.
        mTitleOffset = dp(TITLE_OFFSET_DIPS);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        // Takes effect on the next draw; passing null returns to the default colours.
        mTabStrip.mColorizer = tabColorizer;
        mTabStrip.invalidate();
    }

    /**
     * The pager keeps a single listener, so page changes must be listened to here rather than on
     * the pager itself.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Builds the tabs from the pager's adapter; call it after the adapter is set.
     */
    public void setViewPager(ViewPager viewPager) {
        // Old tabs go first, so a repeated call does not duplicate them; with a null pager the
        // strip is left empty.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            // This replaces any listener set directly on the pager earlier, which is why callers
            // listen through this class instead.
            viewPager.setOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    /**
     * Selects the page at position (the pager reports the change as usual).
     */
    public void setCurrentTab(int position) {
        // The bound is the number of built tabs, not the adapter's current count; positions
        // outside it are ignored.
        if (mViewPager != null && position >= 0 && position < mTabStrip.getChildCount()) {
            mViewPager.setCurrentItem(position);
        }
    }

    public int getSelectedIndex() {
        return mViewPager != null ? mViewPager.getCurrentItem() : 0;
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) {
            // Without an adapter no tabs are built and the strip stays empty.
            return;
        }
        final int padding = dp(TAB_PADDING_DIPS);
        // Tabs are added in page order, so a child's index equals its page position; the
        // indicator, dividers and scrolling all rely on that.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = new TextView(getContext());
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
            tabView.setTypeface(Typeface.DEFAULT_BOLD);
            tabView.setPadding(padding, padding, padding, padding);
            CharSequence title = adapter.getPageTitle(i);
            tabView.setText(title != null ? title : "");
            // The loop index is copied into a final local so each click listener keeps its own
            // page.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection goes through the pager, which then calls onPageSelected, and that
                    // updates the strip.
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tabView);
        }
        // Places the indicator at rest under the pager's current page and marks that tab selected
        // before any pager callback arrives.
        mTabStrip.onViewPagerPageChanged(mViewPager.getCurrentItem(), 0f);
        mTabStrip.setSelectedTab(mViewPager.getCurrentItem());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewPager != null) {
            // Brings the current tab into view once this view is attached, if a pager has already
            // been set.
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        if (tabIndex < 0 || tabIndex >= mTabStrip.getChildCount()) {
            return;
        }
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        // Example: a tab whose left edge is at 300 px, half-scrolled with a width of 200 px, gives
        // 300 + 100 = 400, then 400 - 48 = 352 after the offset below.
        int targetScrollX = selectedChild.getLeft() + positionOffset;
        // Only the first tab at rest keeps its exact left edge; in every other case the target is
        // shifted left by mTitleOffset.
        if (tabIndex > 0 || positionOffset > 0) {
            // Keep part of the previous tab in sight.
            targetScrollX -= mTitleOffset;
        }
        // HorizontalScrollView clamps the position to its content, so a negative target ends at 0.
        scrollTo(targetScrollX, 0);
    }

    private int dp(int dips) {
        // Truncates toward zero: 3 dips at density 1.5 gives 4.5, stored as 4.
        return (int) (dips * getResources().getDisplayMetrics().density);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * Starts at 0, which equals SCROLL_STATE_IDLE, until the pager reports a state.
         */
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Positions outside the built tabs change nothing in the strip but are still
            // forwarded.
            if (position >= 0 && position < mTabStrip.getChildCount()) {
                mTabStrip.onViewPagerPageChanged(position, positionOffset);
                View selectedTitle = mTabStrip.getChildAt(position);
                // The fraction of the page scrolled becomes pixels of the current tab's width, so
                // the strip scrolls in step with the pager.
                scrollToTab(position, (int) (positionOffset * selectedTitle.getWidth()));
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            mTabStrip.setSelectedTab(position);
            // While the pager scrolls, onPageScrolled moves the indicator; a page selected
            // without scrolling moves it here.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                // Outside a drag or settle, e.g. after a tap or setCurrentItem without smooth
                // scrolling, the indicator jumps straight to the new tab here.
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    /**
     * The row of tabs; draws the bottom border, the dividers and the selection indicator.
     */
    private class TabStrip extends LinearLayout {
        private final Paint mPaint = new Paint();
        private final int mIndicatorThickness = dp(3);
        private final int mBorderThickness = dp(1);
        private final int mDividerThickness = dp(1);
        private int mSelectedPosition;
        private float mSelectionOffset;
        private TabColorizer mColorizer;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            // Position and fraction (0 up to below 1) are the only state onDraw uses for the
            // indicator; invalidate asks for that redraw.
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        void setSelectedTab(int position) {
            for (int i = 0; i < getChildCount(); i++) {
                // Exactly one child is marked selected, or none when position is outside the tabs.
                getChildAt(i).setSelected(i == position);
            }
        }

        private int indicatorColor(int position) {
            return mColorizer != null ? mColorizer.getIndicatorColor(position) : DEFAULT_COLOR;
        }

        private int dividerColor(int position) {
            return mColorizer != null ? mColorizer.getDividerColor(position) : Color.LTGRAY;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            final int height = getHeight();
            final int childCount = getChildCount();

            // Skips the indicator when there are no tabs or the stored position is beyond them,
            // e.g. after a rebuild with fewer pages.
            if (childCount > 0 && mSelectedPosition < childCount) {
                View selectedTitle = getChildAt(mSelectedPosition);
                int left = selectedTitle.getLeft();
                int right = selectedTitle.getRight();
                int color = indicatorColor(mSelectedPosition);
                // The last tab has no next tab, so its indicator never slides.
                if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
                    // Slide towards the next tab while the pager is between two pages.
                    int nextColor = indicatorColor(mSelectedPosition + 1);
                    if (color != nextColor) {
                        // The first argument is weighted by the ratio: at fraction 0.25 the colour
                        // is 25 % next and 75 % current.
                        color = blendColors(nextColor, color, mSelectionOffset);
                    }
                    View nextTitle = getChildAt(mSelectedPosition + 1);
                    // Linear move between the two tabs: a left edge at 0 moving to 200 gives 50 at
                    // fraction 0.25; the right edge moves the same way.
                    left = (int) (mSelectionOffset * nextTitle.getLeft() + (1f - mSelectionOffset) * left);
                    right = (int) (mSelectionOffset * nextTitle.getRight() + (1f - mSelectionOffset) * right);
                }
                mPaint.setColor(color);
                canvas.drawRect(left, height - mIndicatorThickness, right, height, mPaint);
            }

            mPaint.setColor(Color.LTGRAY);
            canvas.drawRect(0, height - mBorderThickness, getWidth(), height, mPaint);

            final int dividerHeight = height / 2;
            // The divider is half the strip's height and centred: a height of 100 gives a divider
            // from 25 to 75.
            final int top = (height - dividerHeight) / 2;
            // One divider fewer than tabs, so none at all for zero or one tab.
            for (int i = 0; i < childCount - 1; i++) {
                View child = getChildAt(i);
                mPaint.setColor(dividerColor(i));
                canvas.drawRect(child.getRight(), top, child.getRight() + mDividerThickness, top + dividerHeight, mPaint);
            }
        }

        private int blendColors(int color1, int color2, float ratio) {
            final float inverseRatio = 1f - ratio;
            // Each channel is mixed on its own and truncated: red 255 and 0 at ratio 0.25 gives
            // 63.75, stored as 63.
            float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
            float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
            float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
            // Alpha is not blended; Color.rgb always returns a fully opaque colour.
            return Color.rgb((int) r, (int) g, (int) b);
        }
    }
}
