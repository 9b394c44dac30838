package my.tin.test;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import my.tin.activity.HomePageActivity;
import my.tin.adapter.SampleFragmentPagerAdapter;
import my.tin.fragment.BaseRadioFragment;
import my.tin.fragment.BookmarkFragment;
import my.tin.fragment.LocalRadioFragment;
import my.tin.fragment.MusicGenreFragment;
import my.tin.fragment.MusicTimeFragment;
import my.tin.fragment.PlayHistoryFragment;
import my.tin.fragment.RankingFragment;
import my.tin.model.PagerItem;
import my.tin.view.SlidingTabLayout;

import unnamed.AppResources;

/**
 * Shows the home tabs in a {@link ViewPager} with a {@link SlidingTabLayout},
 * and customizes the tab colors.
 */
@SuppressLint("ValidFragment")
public class SlidingTabsColorsFragment extends Fragment {
	
	public HomePageActivity mHomePageActivit;
	
    static final String LOG_TAG = "SlidingTabsColorsFragment";

    String TAG = "SlidingTabsColorsFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Throws ClassCastException if the fragment is hosted by any other activity.
		mHomePageActivit = (HomePageActivity)getActivity();
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutRes.fragment_sample, container, false);
       
    }

    /**
     * This is the adapter's own list, not a copy, so adding tabs here changes what the pager
     * shows.
     */
    List<PagerItem> mTabs;
    
    public List<PagerItem> getTabs() {
    	return mTabs;
    }
    
    private ViewPager mViewPager;
    public SlidingTabLayout mSlidingTabLayout;
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // BEGIN_INCLUDE (setup_viewpager)
        // Get the ViewPager and set it's PagerAdapter so that it can display items
    	mViewPager = (ViewPager) view.findViewById(AppResources.IdRes.viewpager);
        // 提供TabPage的PagerAdapter, 最初爲home界面，子界面
        SampleFragmentPagerAdapter viewPagerAdapter = new SampleFragmentPagerAdapter(getFragmentManager());
        // Tabs must be added before setAdapter so the pager sees all six pages when it is first
        // laid out.
        mTabs = viewPagerAdapter.mTabs;
        // The order here is the tab order; position indexes into mTabs in the listener and
        // colorizer below.
        mTabs.add(new PagerItem(getString(AppResources.StringIds.home_op_bookmark), Color.GREEN, Color.GRAY, new BookmarkFragment()));
		mTabs.add(new PagerItem(getString(AppResources.StringIds.home_op_local_stations), Color.GREEN, Color.GRAY, new LocalRadioFragment()));
		mTabs.add(new PagerItem(getString(AppResources.StringIds.home_op_play_history), Color.GREEN, Color.GRAY, new PlayHistoryFragment()));
		mTabs.add(new PagerItem(getString(AppResources.StringIds.home_op_ranking), Color.GREEN, Color.GRAY, new RankingFragment()));
		mTabs.add(new PagerItem(getString(AppResources.StringIds.home_op_genre), Color.GREEN, Color.GRAY, new MusicGenreFragment()));
		mTabs.add(new PagerItem(getString(AppResources.StringIds.home_op_music_times), Color.GREEN, Color.GRAY, new MusicTimeFragment()));

        mViewPager.setAdapter(viewPagerAdapter);
        // END_INCLUDE (setup_viewpager)

        // BEGIN_INCLUDE (setup_slidingtablayout)
        // Give the SlidingTabLayout the ViewPager, this must be done AFTER the ViewPager has had
    	// it's PagerAdapter set.
        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(AppResources.IdRes.sliding_tabs);
        // Must follow setAdapter, since the tab strip builds its titles from the adapter.
        mSlidingTabLayout.setViewPager(mViewPager);

         // Set the page change listener
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

        		@Override
        		public void onPageScrollStateChanged(int state) {
        		}

        		@Override
        		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        		}

        		@Override
        		public void onPageSelected(int position) {
        			Log.d(TAG, "onPageSelected");
        			// 最初初始loading后，work 否则不work
        			if(mHomePageActivit.isfinishFirstLoad)
        			{
        				// Every tab fragment must extend BaseRadioFragment, or this cast fails
        				// when the page is selected.
        				BaseRadioFragment fragment=(BaseRadioFragment)mTabs.get(position).getBaseFragment();
        				fragment.loadData();
        			}
        		}
        	});
        
        // BEGIN_INCLUDE (tab_colorizer)
        // Set a TabColorizer to customize the indicator and divider colors. Here we just retrieve
        // the tab at the position, and return it's set color
        // テーブの分かれた線と移動するスライダー等の色を決めるタブス定義情報の初期設定
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
        		@Override
        		public int getIndicatorColor(int position) {
        			// Position is trusted to stay within the six tabs added above.
        			return mTabs.get(position).getIndicatorColor();
        		}

        		@Override
        		public int getDividerColor(int position) {
					return mTabs.get(position).getDividerColor();
        		}
        });
        // END_INCLUDE (tab_colorizer)
        // END_INCLUDE (setup_slidingtablayout)
    }
    
}
