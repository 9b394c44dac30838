package my.tin.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import my.tin.model.PagerItem;

/**
 * Pages of the home tabs: one page per PagerItem in mTabs, in list order, titled by the item.
 * Tabs are added to mTabs before the adapter is given to the pager.
 */
public class SampleFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Changing the list after the pager has the adapter needs notifyDataSetChanged().
     * FragmentPagerAdapter keeps the fragment it made for each position, so replacing an item
     * doesn't replace a page already created.
     */
    public List<PagerItem> mTabs = new ArrayList<PagerItem>();

    public SampleFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Called only when the FragmentManager holds no fragment for this position, so
        // createFragment must return a new instance each time.
        return mTabs.get(position).createFragment();
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).getTitle();
    }
}
