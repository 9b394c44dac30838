/*
 * Holds a pager tab's title, its indicator and divider colours, and its fragment.
 */
package my.tin.model;

import android.support.v4.app.Fragment;

import my.tin.base.BaseFragment;

public class PagerItem {
    private final CharSequence mTitle;
    private final int mIndicatorColor;
    private final int mDividerColor;
    private BaseFragment mBaseFragment;

    public PagerItem(CharSequence title, int indicatorColor, int dividerColor, BaseFragment baseFragment   ) {
        mTitle = title;
        mIndicatorColor = indicatorColor;
        mDividerColor = dividerColor;
        mBaseFragment = baseFragment;
    }

    /**
     * Returns the same fragment instance that was passed to the constructor on every call, rather
     * than building a new one.
     */
    public Fragment createFragment() {
        return mBaseFragment;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public BaseFragment getBaseFragment() { return mBaseFragment; }
    public int getIndicatorColor() {
        return mIndicatorColor;
    }

    public int getDividerColor() {
        return mDividerColor;
    }


}
