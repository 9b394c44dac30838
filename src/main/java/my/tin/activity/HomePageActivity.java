/*
 * Hosts the home screen: on creation it registers for push notifications and fills the
 * home_page_fragment container with a tabbed SlidingTabsColorsFragment, whose tab fragments the
 * other methods reach by fixed index. Search requests go out as intents to SearchService2 that
 * carry receiverForSearch2, so setupServiceReceiver must run first for a result to have a
 * receiver. That receiver's callback runs on the main thread, dismisses any loading dialog and
 * reloads the tab matching the returned table. Side-menu selection, screen-stack display and the
 * uiUpdate methods likewise call load methods on tab fragments by index, so they need the tabbed
 * fragment created and its tabs populated.
 */
package my.tin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import common.awssnspush.PushNotification;
import common.dbgutil.Loj;

import java.util.Stack;

import my.base.activity.ADCompatActivity;
import my.radio.database.DBManager;
import my.radio.receiver.Search2Receiver;
import my.radio.service.SearchService2;
import my.radio.struct.ScreenSpec;
import my.tin.fragment.BaseGenreFragment;
import my.tin.fragment.BaseRadioFragment;
import my.tin.model.PagerItem;
import my.tin.test.SlidingTabsColorsFragment;

import unnamed.AppResources;

public class HomePageActivity extends ADCompatActivity {
	
	/**
	 * Created in onCreate; its getTabs() list is indexed directly (1, 3, 4, 5) throughout, so
	 * those positions must hold fragments of the types they are cast to.
	 */
	public SlidingTabsColorsFragment mSlidingTabsColorsFragment;
	/**
	 * Starts false and is set true on every onResume; nothing here resets it.
	 */
	public boolean isfinishFirstLoad=false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {   
        super.onCreate(savedInstanceState);
        // Registration runs before the fragment transaction and outside the try, so an exception
        // from it is not caught here.
        PushNotification.register(this);
        
        try
        {
        	FragmentManager fragmentManager = getSupportFragmentManager();
    	    FragmentTransaction transaction = fragmentManager.beginTransaction();
    	    mSlidingTabsColorsFragment = new SlidingTabsColorsFragment();
    	    transaction.replace(AppResources.IdRes.home_page_fragment, mSlidingTabsColorsFragment);
    	    // commit schedules the transaction rather than running it at once, so the tab
    	    // fragments are not yet available when onCreate returns.
    	    transaction.commit();
        }
        catch(Exception e)
        {
        	Log.e(TAG, e.getLocalizedMessage());
        }
    }

	@Override
	public void onResume()
	{
		super.onResume();
		try
        {
			// Set before the view lookup so the flag is true even if hiding the player layout
			// throws.
			isfinishFirstLoad=true;
			// The player layout is hidden every time the activity resumes, not only on first
			// display.
			findViewById(AppResources.IdRes.home_player_layout).setVisibility(View.GONE);
        }
        catch(Exception e)
        {
        	Log.e(TAG, e.getLocalizedMessage());
        }
		
	}
	
	
    @Override
    public void startSearchService(boolean isBackground, String url,String reqServiceType, String table, 
    		final String key_a, final String key_b, final String key_c) {
    	
    	Loj.d(TAG, "startSearchService.." + url);
    	
    	try
    	{
    		// Kept in inherited fields before any check, so they hold the latest request even when
    		// a later step fails.
    		this.webServiceUrl = url;
    		this.reqServiceType = reqServiceType;
    		
    		boolean isNeedLoadUI = false;
    		// Only ranking requests can show the spinner: it appears when the table is empty or
    		// its records have timed out, e.g. a count of 0 gives true whatever the age.
    		if( table.equals("sta_ranking") )
        	{
    			long ranking_count = DBManager.count(HomePageActivity.this, table);
    			boolean is_over_time = DBManager.isRankingRecordsTimeout(HomePageActivity.this );
    			isNeedLoadUI = (ranking_count==0 || is_over_time);
        	}
    		
    		if( isNeedLoadUI  )
            {
            	// The dialog is stored in the shared pd field; the service receiver dismisses and
            	// clears it when a result comes back.
            	pd = new ProgressDialog(this);
    	    	pd.setMessage("Loading...");
    	    	pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	    	pd.show();
            }

    		String _url = url;
    		
    		if( table.equals("sta_local") )
        	{
            	// Local-station requests ignore the passed url and go to this fixed genre
            	// endpoint; url itself is still kept in webServiceUrl above.
            	_url = "http://api.shoutcast.com/genre/primary?k=YOUR_SHOUTCAST_API_KEY&f=xml";
        	}
    		
    		Intent intent = new Intent(this, SearchService2.class);
            
            intent.putExtra("background", isBackground);
            intent.putExtra("table", table);
            intent.putExtra("key_a", key_a);
            intent.putExtra("key_b", key_b);
            intent.putExtra("key_c", key_c);
            intent.putExtra("req_type", reqServiceType);
            intent.putExtra("service_url", _url);
            // receiverForSearch2 is the receiver built by setupServiceReceiver; if that has not
            // run yet, the intent carries a null receiver.
            intent.putExtra("receiver", receiverForSearch2);

            // An exception before this call means no service is started, and only the log records
            // it.
            startService(intent);
    	}
    	catch(Exception e)
    	{
    		Log.e(TAG, e.getLocalizedMessage());
    	}

    }
	
	
    @Override
    public void setupServiceReceiver() {
        Loj.d(TAG, "setupServiceReceiver");

        receiverForSearch2 = new Search2Receiver(new Handler());
        receiverForSearch2.setReceiver(new Search2Receiver.Receiver() {
            @Override
            public void onReceiveResult(final int resultCode, final Bundle resultData) {

                // Posting to the main looper runs the dialog and fragment updates on the UI thread
                // whatever thread delivers the result.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        	// The dialog is dismissed for every result code, success or not, and
                        	// cleared so a later request starts fresh.
                        	if( pd != null )
                        	{
                        		pd.dismiss();
                        		pd = null;
                        	}

                            // Non-OK results stop here once the dialog is dismissed.
                            if (resultCode == Activity.RESULT_OK) {

                                String search_table = resultData.getString("table");

                                // Each known table maps to a fixed tab: radio_local to tab 1,
                                // sta_ranking to tab 3, gene_times_2nd to tab 5; each cast must
                                // match the fragment class that tab holds.
                                if(search_table.equals("radio_local"))
                                {
                                	((BaseRadioFragment)mSlidingTabsColorsFragment.getTabs().get(1).getBaseFragment()).loadData();
                                }

                                else if(search_table.equals("sta_ranking"))
                                {
                                	((BaseRadioFragment)mSlidingTabsColorsFragment.getTabs().get(3).getBaseFragment()).loadData();
                                }

                                else if(search_table.equals("gene_times_2nd"))
                                {
                                	((BaseRadioFragment)mSlidingTabsColorsFragment.getTabs().get(5).getBaseFragment()).loadData();
                                }

                                else
                                {
                                    // Any other table is passed to checkSearchResult together with
                                    // the request details echoed back in the result bundle.
                                    String error_str  = resultData.getString("error_no");
                                    boolean isBackground = resultData.getBoolean("background");
                                    String req_type = resultData.getString("req_type");
                                    String service_url  =  resultData.getString("service_url");

                                    checkSearchResult(req_type, service_url, isBackground, search_table, error_str);
                                }

                            }
                    }
                });
            }
        });
    }
    
    public void ui_cmd_item(int position) {
    	Loj.d(TAG,"ui_cmd_BeginFavorite");
    	// Tabs sit two below side-menu positions, so position 3 selects tab 1.
    	mSlidingTabsColorsFragment.mSlidingTabLayout.setCurrentTab(position-2);
    }
    
    public void selectItem(int position) {
    	Loj.d(TAG,"selectItem (Side Menu) " + position);
    	// Positions from SIDE_MENU_BOOKMARK up to but not including SIDE_MENU_PLAYER map to tabs;
    	// a position matching no branch is still checked and titled below.
    	if(position == SIDE_MENU_SEARCH) {
    		gotoRadioKwActivity();
    	} else if(position >= SIDE_MENU_BOOKMARK && position < SIDE_MENU_PLAYER) {
    		ui_cmd_item(position);
    	} else if(position == SIDE_MENU_PLAYER) {
    		 gotoPlayerActivity();
    	} else if(position == SIDE_MENU_CONFIG) {
    		swichToConfig();
    	} 
    	// These three steps run for every position, so mDrawerItems must have an entry at that
    	// position.
    	mDrawerList.setItemChecked(position, true);
        setTitle(mDrawerItems[position]);
        mDrawerLayout.closeDrawer(mDrawerList);
    }
    
    
    public void showCurScreen(boolean bRebuildData) {
        Loj.d(TAG, "showCurScreen rebuildData=" + bRebuildData);
        Integer iTabIndex = mSlidingTabsColorsFragment.mSlidingTabLayout.getSelectedIndex();
        Integer screen;
        // The stack is created lazily and seeded with SCREEN_OP_MENU when empty, so peek below
        // always finds an element.
        if(null == mScreenStack) {
            Loj.d(TAG, "null mScreenStack, new it");
            mScreenStack = new Stack<ScreenSpec>();
        }
        if(mScreenStack.empty()) {
            Loj.d(TAG, "empty mScreenStack, push SCREEN_OP_MENU");
            mScreenStack.push(new ScreenSpec(SCREEN_OP_MENU));
        }
    	// Only the top entry is shown; nothing is popped here.
    	screen = mScreenStack.peek().getScreen();
        Loj.d(TAG, "show Screen " + screen);
    	// bRebuildData matters only in this branch, which also skips the reload when
    	// mUniSearchGenreFragment is null; the other screens reload from tab 4 (category) or tab 5
    	// (times).
    	if(screen == SCREEN_CATEGORY_PRI) {
    		if(bRebuildData && (null != mUniSearchGenreFragment))
    			mUniSearchGenreFragment.loadGenrePrimary("gene_pri", false);
    	} else if(screen == SCREEN_CATEGORY_2ND) {
    		((BaseGenreFragment)mSlidingTabsColorsFragment.getTabs().get(4).getBaseFragment()).
         	loadGenrePrimary("gene_pri", false);
    	} else if(screen == SCREEN_CATEGORY_PRI_STA) {
    		((BaseRadioFragment)mSlidingTabsColorsFragment.getTabs().get(4).getBaseFragment()).
    	             	loadDbStations(false, null, "sta_category");
    	} else if(screen == SCREEN_CATEGORY_2ND_STA) {
    		((BaseRadioFragment)mSlidingTabsColorsFragment.getTabs().get(4).getBaseFragment()).
         	loadDbStations(false, null, "sta_category");
    	} else if(screen == SCREEN_TIMES_2ND) {
    		((BaseGenreFragment)mSlidingTabsColorsFragment.getTabs().get(5).getBaseFragment()).
         	loadGenreSecondary("gene_times_2nd", false);
    	} else if(screen == SCREEN_TIMES_STA) {
    		((BaseRadioFragment)mSlidingTabsColorsFragment.getTabs().get(5).getBaseFragment()).
         	loadDbStations(false, null, "sta_times");
    	} else {
    		// Screens with no matching branch are logged and nothing is loaded.
    		Loj.e(TAG, "ERROR: unsupport Screen " + screen);
    	}
    }
    
	public void uiUpdateLocalRadioStations(boolean isBackground, boolean is_swich_ui) {
		Loj.d(TAG, "uiUpdateLocalRadioStations");
		// Loads from mLocalRadioFragment rather than a tab of mSlidingTabsColorsFragment, so that
		// field must be set before this is called.
		mLocalRadioFragment.loadDbStations(isBackground, null, "sta_local");
	}
	
	public void uiUpdateCateGenePri(boolean isBackground, boolean is_swich_ui) {
		// Reloads primary genres into tab 4, passing isBackground through.
		Loj.d(TAG, "uiUpdateCateGenePri + isBackground = " + isBackground + " switchUi = " + is_swich_ui );
		((BaseGenreFragment)mSlidingTabsColorsFragment.getTabs().get(4).getBaseFragment()).
		loadGenrePrimary("gene_pri", isBackground);
	}
	
	public void uiUpdateTimesRadioGene2nd(boolean isBackground, boolean is_swich_ui) {
		// Reloads secondary genres from gene_times_2nd into tab 5, passing isBackground through.
		Loj.d(TAG, "uiUpdateTimesRadioGene2nd");
		((BaseGenreFragment)mSlidingTabsColorsFragment.getTabs().get(5).getBaseFragment()).loadGenreSecondary("gene_times_2nd", isBackground);
	}
}
