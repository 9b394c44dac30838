/*
 * Serves pager pages from an ordered list of tabs, each pairing a fragment class with a title and
 * an icon source string. addTab appends a tab and resolves its title from a string resource at
 * once. getItem creates a new fragment of that tab's class by reflection and hands it the shared
 * argument bundle, while getPageTitle, getPageIconSrc and getCount read the same list by position.
 */
package my.tin.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.StringRes;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Vector;

import my.radio.fragment.RadioKeywResultFragment;

public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Used only in addTab to turn string resource ids into titles.
     */
    private final Resources res;
    /**
     * One bundle, set by setFragmentArgs, is given to every fragment getItem creates; while null,
     * no arguments are set.
     */
    private Bundle mFragmentArguments;

    /**
     * Expose the name and fragment bound to each tab
     */
    static class Tab {
        public Class<? extends Fragment> fragmentClass;
        String mIconSrc;
        String mName;
        private ImageLoadingListener animateFirstListener =
                new RadioKeywResultFragment.AnimateFirstDisplayListener();


        public Tab(Class<? extends Fragment> fragmentClass, @StringRes String name, String icon) {
            this.mIconSrc = icon;
            this.mName = name;
            this.fragmentClass = fragmentClass;
        }
    }

    /**
     * Insertion order is page order: index 0 is the first tab added.
     */
    private Vector<Tab> mTabs = new Vector<Tab>();
    public void setFragmentArgs(Bundle args)
    {
        mFragmentArguments = args;
    }

    public ScreenSlidePagerAdapter(FragmentManager fm, Context context) {

        super(fm);
        this.res = context.getResources();
    }

    /**
     * Creates a {@link Fragment} for the provided position.
     */
    @Override
    public Fragment getItem(int position) {
        try {
            // newInstance needs an accessible no-argument constructor; an out-of-range position
            // throws ArrayIndexOutOfBoundsException, which is not caught here.
            Fragment fragment = (Fragment) mTabs.get(position).fragmentClass.newInstance();
            if (null != mFragmentArguments)
            {
                fragment.setArguments(mFragmentArguments);
            }
            return fragment;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Reached only when instantiation failed, so the caller gets null instead of a fragment.
        return null;
    }

    /**
     * Get the tab title for the provided position.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).mName;
    }

    public String getPageIconSrc(int position) {
        return mTabs.get(position).mIconSrc;
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }


    /**
     * Add a new tab to this adapter.
     *
     * @param nameResId  The tab's name, as a string resource
     * @param fragmentClass Fragment to be shown for this tab
     */
    public void addTab(@StringRes int nameResId,String icon, Class<? extends Fragment> fragmentClass ) {
        // The title is resolved now and stored as a fixed String, so it does not change if
        // resources change later.
        mTabs.add(new Tab(fragmentClass, res.getString(nameResId), icon));
    }
}
