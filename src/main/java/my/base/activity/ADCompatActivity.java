/*
 * Base activity for a radio home screen. It sets up a navigation drawer and toolbar, binds to the
 * playback service, and starts Shoutcast genre and station lookups through the subclass's
 * startSearchService. Screens are kept on a stack of ScreenSpec values that subclasses draw in
 * showCurScreen. onPause writes that stack, top first, into shared preferences and empties it, and
 * onResume rebuilds it. When a lookup finishes, checkSearchResult receives its request type, table
 * and error code, and reads the global State string set before the request to decide which UI
 * update follows. Ad wait flags, derived from the launching intent, are read and written by the ad
 * fragment through HomeAdControl.
 */
package my.base.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.mopub.mobileads.MoPubView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import common.dbgutil.Loj;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import my.helper.GCMHelper;
import my.iface.HomeAdControl;
import my.mod.io.receiver.ReferrerReceiver;
import my.radio.adapter.SideOpAdapter;
import my.radio.ctrl.State;
import my.radio.database.DBAdapterGenre2;
import my.radio.database.DBAdapterStation2;
import my.radio.database.DBGenreManager;
import my.radio.database.DBManager;
import my.radio.fragment.HomeAdFragment;
import my.radio.fragment.UniSearchGenreFragment;
import my.radio.receiver.Search2Receiver;
import my.radio.shoutcast.Genre;
import my.radio.struct.ScreenSpec;
import my.tin.fragment.BookmarkFragment;
import my.tin.fragment.LocalRadioFragment;
import my.util.PreferenceUtil;

import net.ralronia.ffmpg.radio.activity.MediaPlayerActivity;
import net.ralronia.ffmpg.radio.activity.RadioKeywActivity;
import net.ralronia.ffmpg.radio.activity.SettingsActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppResources;
import unnamed.PlaybackLauncher;

/**
 * Subclasses must implement seven abstract methods: drawer selection, receiver setup, screen
 * rendering, three UI updates and the search service itself. This class owns the navigation state
 * and the order in which lookups and UI updates happen.
 */
public abstract class ADCompatActivity extends BaseCompatActivity implements ServiceConnection, HomeAdControl {

    private static final boolean ENABLE_REFERRER_RECEIVER = false;

    /**
     * Bundle key for the selected navigation item.
     */
    private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";

    /**
     * Codes for the side-menu entries, 1 to 9. A drawer tap passes selectItem the zero-based list
     * position, not one of these codes.
     */
    public static final int SIDE_MENU_SEARCH = 1;
    public static final int SIDE_MENU_BOOKMARK = 2;
    public static final int SIDE_MENU_LOCAL = 3;
    public static final int SIDE_MENU_HISTORY = 4;
    public static final int SIDE_MENU_RANKING = 5;
    public static final int SIDE_MENU_GENRE = 6;
    public static final int SIDE_MENU_TIME = 7;
    public static final int SIDE_MENU_PLAYER = 8;
    public static final int SIDE_MENU_CONFIG = 9;

    /**
     * Screen ids kept in ScreenSpec entries on mScreenStack. The tens digit groups a section:
     * local 1x, category 4x, times 5x. These numbers are saved as plain ints in shared preferences
     * across pauses, so renumbering one makes a saved stack restore to the wrong screen.
     */
    public static final Integer SCREEN_OP_MENU = 0;
    public static final Integer SCREEN_LOCAL_2ND = 10;
    public static final Integer SCREEN_LOCAL_STA = 11;
    public static final Integer SCREEN_HISTORY = 20;
    public static final Integer SCREEN_RANKING_STA = 30;
    public static final Integer SCREEN_CATEGORY_PRI = 40;
    public static final Integer SCREEN_CATEGORY_2ND = 41;
    public static final Integer SCREEN_CATEGORY_PRI_STA = 45;
    public static final Integer SCREEN_CATEGORY_2ND_STA = 46;
    public static final Integer SCREEN_TIMES_2ND = 50;
    public static final Integer SCREEN_TIMES_STA = 51;
    public static final Integer SCREEN_FAVORITE = 60;
    public static final Integer SCREEN_HATENA_STA = 70;

    /**
     * By default Object.toString gives the class name plus a hash, so each instance logs under its
     * own tag. Some calls below log under the literal "TAG" instead.
     */
    public final String TAG = this.toString();

    public DrawerLayout mDrawerLayout;
    public ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    private CharSequence mTitle;
    private CharSequence mDrawerTitle;
    public String[] mDrawerItems;

    public BookmarkFragment mBookmarkFragment;
    public UniSearchGenreFragment mUniSearchGenreFragment;
    public LocalRadioFragment mLocalRadioFragment;

    /**
     * Self reference assigned first thing in onCreate and used as the Context for database and
     * string calls. It is null before onCreate runs.
     */
    ADCompatActivity me =null;
    /**
     * Navigation tag carried across recreation: written in onSaveInstanceState and read back in
     * onRestoreInstanceState when the bundle has the key.
     */
    private String mTag;

    public Search2Receiver receiverForSearch2;

    /**
     * These are static, so every instance of every subclass shares them.
     */
    public static String webServiceUrl = "";
    public static String reqServiceType = "";

    /**
     * Captured once in onCreate. The local-radio flow goes straight to stations for the Japan
     * locale and shows the secondary genre list for any other.
     */
    Locale locale =null;

    /**
     * These flags are derived from the launching intent in onCreate. The ad fragment reads and
     * writes the splash and interstitial flags through the HomeAdControl accessors below. The
     * local-notification flag is used only in onCreate.
     */
    private Boolean waitSplash = false;
    private Boolean waitInter = false;
    private Boolean waitLocalNotif = false;
    private IntentFilter intentFilter=null;

    private void showInitialPopups(){
    }

    /**
     * Progress dialog a subclass may show. onPause dismisses it and clears the field so a stale
     * dialog is not left attached to a paused window.
     */
    public ProgressDialog pd = null;

    /**
     * Raw, unencoded genre most recently passed to execGenres2ndSearch, set just before that
     * request starts.
     */
    private String parentid = "";
    public String getParentid() {
        return parentid;
    }
    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The intent is examined before super.onCreate. Launched with action MAIN and no CALLER
        // extra, only waitSplash is set. CALLER "SPLASH" clears waitSplash and sets
        // waitLocalNotif. CALLER equal to MediaPlayerActivity's simple name clears waitSplash and
        // sets waitInter.
        Loj.d(TAG, "onCreate BEGIN");
        this.me=this;
        this.locale = Locale.getDefault();
        if(Locale.JAPAN.equals(locale)) {
            Loj.d(TAG, "Locale JAPAN");
        }else {
            Loj.d(TAG, "Locale " + locale);
        }

        // Runs before super.onCreate and setContentView, so a subclass implementation cannot touch
        // views here.
        setupServiceReceiver();
        waitSplash = false;
        waitInter = false;
        waitLocalNotif = false;
        Intent intent = getIntent();
        if (intent != null) {
            String action0 = intent.getAction();
            if (action0!=null && action0.equals("android.intent.action.MAIN"))
            {
                waitSplash = true;
            }
            String intentFrom = intent.getStringExtra("CALLER");
            // Any CALLER value, even one not matched below, cancels the splash wait set by a MAIN
            // launch.
            if (intentFrom!=null)
            {
                waitSplash = false;
                if (intentFrom.equals(MediaPlayerActivity.class.getSimpleName())) {
                    waitInter = true;
                }
                else if(intentFrom.equals("SPLASH")){
                    waitLocalNotif = true;
                }
            }

        }

        // The stack starts holding only the option menu screen. onResume replaces it when shared
        // preferences hold a non-empty stack from an earlier onPause, even one from an earlier
        // process.
        mScreenStack = new Stack<ScreenSpec>();
        ScreenSpec ss = new ScreenSpec(SCREEN_OP_MENU);
        mScreenStack.push(ss);

        // A window feature must be requested before any content is added, so this must stay ahead
        // of setContentView. Otherwise the platform throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutRes.activity_homepage);

        // Both titles start as the activity title. The drawer callbacks below only log, so
        // mDrawerTitle is never shown.
        mTitle = mDrawerTitle = getTitle();
        Loj.d(TAG, "mTitle = mDrawerTitle =" + mTitle);

        mDrawerItems = getResources().getStringArray(AppResources.ArrayRes.home_side_menu);

        mDrawerLayout = (DrawerLayout) findViewById(AppResources.IdRes.drawer_layout);
        mDrawerList = (ListView) findViewById(AppResources.IdRes.left_drawer);//this is the menu item list

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(AppResources.DrawableRes.drawer_shadow, GravityCompat.START);

        mDrawerList.setAdapter(new SideOpAdapter(this, mDrawerItems));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        Toolbar toolbar = (Toolbar) findViewById(AppResources.IdRes.toolbar);
        // getSupportActionBar() below is non-null only because the toolbar has just been installed
        // as the action bar.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                toolbar, AppResources.StringIds.drawer_open, AppResources.StringIds.drawer_close) {

                    /**
                     * Called when a drawer has settled in a completely closed state.
                     */
                    @Override
                    public void onDrawerClosed(View view) {
                        Loj.d(TAG, "onDrawerClosed");
                    }

                    /**
                     * Called when a drawer has settled in a completely open state.
                     */
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        Loj.d(TAG, "onDrawerOpened");
                    }

                };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // The database layer is initialised here, before any genre lookup can read the gene_* or
        // sta_* tables.
        DBManager.initialize(this, false); // isBackground=false

        // getUri is evaluated only on a fresh start. It sets the activity's intent to null, so
        // getIntent() returns null afterwards.
        if (savedInstanceState == null) {
            Loj.d(TAG, "EXEC openUri " + getUri());
        }

        // The token is kept so onDestroy can unbind the same connection. This activity receives
        // the connect and disconnect callbacks.
        mToken = PlaybackLauncher.bindToService(this, this);

        initImageLoader(getApplicationContext());


        // Ads count as disabled when the cache is locked or when checking the lock throws. GCM
        // setup and the initial popups run only with ads enabled and a launch from the splash.
        boolean AdIsDisabled = false;
        try {
            if (PreferenceUtil.isCacheLocked(getApplicationContext())) {
                Loj.d(TAG, "Hide UniSearchActivity ADs because isLocked");
                AdIsDisabled = true;
            }
        } catch (Exception e) {
            AdIsDisabled = true;
            Loj.d(TAG, "Hide UniSearchActivity ADs  because " + e.toString());
        }

        if (AdIsDisabled == false) {
            if (waitLocalNotif == true) {
                mGcmHelper.initialize();
                showInitialPopups();
            }
        }
    }


    @Override
    public void onDestroy(){
        Loj.d(TAG, "onDestroy");

        // The install receiver is unregistered only when its flag shows it was registered.
        // Unregistering a receiver that was never registered throws.
        super.onDestroy();
        if (myInstallBcIsRegiested){
            Loj.d(TAG,"EXEC unregisterReceiver myInstallBcReceiver");
            this.unregisterReceiver(myInstallBcReceiver);
            myInstallBcIsRegiested=false;
        }

        PlaybackLauncher.unbindFromService(mToken);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Loj.d(TAG, "onPrepareOptionsMenu");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Loj.d(TAG, "onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu);

        // Adds a single action-bar item with id 0, which MenuChoice maps to keyword search.
        CreateMenu(menu);

        return true;

    }

    private void CreateMenu(Menu menu)
    {
        Loj.d("TAG", "CreateMenu");
        MenuItem mnu1 = menu.add(0, 0, 0, "Keyword Search");
        mnu1.setIcon(AppResources.DrawableRes.action_search);
        mnu1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Loj.d(TAG, "onOptionsItemSelected");

        // The drawer toggle gets the first chance at the click. Only clicks it does not consume
        // reach MenuChoice.
        if (mDrawerToggle.onOptionsItemSelected(item)) {

              Loj.d(TAG, "mDrawerToggle.onOptionsItemSelected");
              return true;
        }
        else{
            Loj.d(TAG,"Action Bar Buttons");
            return MenuChoice(item);
        }
    }

    /**
     * Returns true for item id 0 and for the home id. Any other id returns false so the framework
     * goes on with its default handling.
     */
    private boolean MenuChoice(MenuItem item) {
        boolean retval = true;

        Loj.d("TAG", "MenuChoice " + item.getItemId());

        switch (item.getItemId()) {
            case 0:
                gotoRadioKwActivity();
                break;

            // Reached only when the drawer toggle has not already consumed the home click.
            case android.R.id.home:
                // Method to Handle Home/ Actionbar back
                Toast.makeText(this, "You clicked on the Application icon",Toast.LENGTH_LONG).show();
                return retval;

            default:
                return false;
        }
        return retval;
    }

    /* Handles a click on an item of the navigation drawer */

    public abstract void selectItem(int position);


    /**
     * Needs the support action bar, so it works only after onCreate has called
     * setSupportActionBar.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Loj.d(TAG, "onRestart");
    }

    /**
     * Only logs. setIntent is not called, so getIntent() and the wait flags set in onCreate stay
     * as they were.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Loj.d(TAG, "onNewIntent intent=" + intent);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Back key handling. With mLocalRadioFragment attached and ads enabled, preExit runs and true
     * marks the key handled. With ads disabled, finish() is called and the code then falls through
     * to popScreen and returns false. With no fragment, it pops one screen and returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        Loj.d(TAG, "onKeyDown " + keyCode);
        // Other keys are left to the superclass so its default handling still applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Loj.d(TAG, "KEYCODE_BACK");
            getFragmentManager();
            if (mLocalRadioFragment != null) {

                boolean AdIsDisabled = false;
                try {
                    if (PreferenceUtil.isCacheLocked(getApplicationContext()))
                    {
                        Loj.d(TAG, "Direct Exit because isLocked");
                        AdIsDisabled = true;
                    }
                } catch (Exception e) {
                    AdIsDisabled = true;
                    Loj.d(TAG, "Direct Exit because " + e.toString());
                }

                if (AdIsDisabled==false) {

                    // TO show ads.
                    Loj.d(TAG, "prepare exit screen");
                    preExit();
                    return ret;
                }
                else{
                    finish();
                }
            }

            Loj.d(TAG, "sw to Home and return " + false);
            ret = false;
            popScreen();
        }else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Requests the primary genre list into table gene_pri. The k parameter carries the API key.
     * The request type string must match the one checkSearchResult switches on.
     */
    public void execGenresPrimarySearch(boolean isBackground){
        Loj.d(TAG, "execGenresPrimarySearch");
        String prifixUrl = "http://api.shoutcast.com";
        String getGeneXml = "/genre/primary?k=YOUR_SHOUTCAST_API_KEY&f=xml";
        String service_url = prifixUrl + getGeneXml;

        startSearchService(isBackground, service_url, "shoutcastReadGenresPri", "gene_pri", "", "", "");
    }

    /**
     * Uses the cache when the last parent loaded into gene_cate_2nd equals this genre and the
     * table is non-empty. In that case the UI shows cached rows at once while a refresh runs with
     * the caller's isBackground. Otherwise it fetches in the foreground and the UI waits for
     * checkSearchResult. read_id_got_cate_2nd must not return null.
     */
    public void swToCategoryLoadGene2nd(String genre, boolean isBackground, boolean switchUi) {
        Loj.d(TAG, "swToCategoryLoadGene2nd "+ genre + " isBackground = " + isBackground + " switchUi = " + switchUi);

        DBAdapterGenre2 dbaGene2 = new DBAdapterGenre2(me);

        String prevPrigene = dbaGene2.read_id_got_cate_2nd();
        long cnt = DBGenreManager.count(me, "gene_cate_2nd");
        if (prevPrigene.equals(genre)  && cnt > 0){
            execGenres2ndSearch(genre, isBackground, "gene_cate_2nd");
            uiUpdateCateGene2nd(isBackground, switchUi);

        }
        else
        {
            execGenres2ndSearch(genre, false, "gene_cate_2nd");
        }
    }

    /**
     * The genre is URL-encoded as UTF-8 and appended as parentid, so "Top 40" becomes "Top+40".
     * Java guarantees UTF-8, but if encoding ever failed the request would go out with an empty
     * parentid. The encoded value is passed on as the first extra.
     */
    public void execGenres2ndSearch(String genre, boolean isBackground, String table){
        Loj.d(TAG, "execGenres2ndSearch " + genre + " isBackground = " + isBackground + " table = " + table);
        String prifixUrl = "http://api.shoutcast.com";
        String getGeneXml = "/genre/secondary?k=YOUR_SHOUTCAST_API_KEY&f=xml&parentid=";


        String url = "";
        try {
            url = URLEncoder.encode(genre, "UTF-8");
            Loj.d(TAG, "URLEncoder.encode => " + url);
        } catch (UnsupportedEncodingException e) {
            Loj.e(TAG, "ERROR: URLEncoder.encode " + e.getLocalizedMessage());
        }
        String service_url = prifixUrl + getGeneXml + url;
        setParentid(genre);

        startSearchService(isBackground, service_url, "shoutcastReadGenres2nd", table, url, "", "");
    }

    public void swichToConfig(){
        Loj.d(TAG, "swichToConfig");

        // The screen name is sent as a tracking event before the settings screen opens. CLEAR_TOP
        // reuses an existing settings activity in the task.
        String curr = me.getString(AppResources.StringIds.screen_name_options);
        sendTrackingLog(curr);

        Intent intent = new Intent(this, SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * When gene_local_2nd already has rows, readLocalRadio2nd(true) refreshes it in the background
     * and the UI moves on at once. With an empty table, a foreground fetch sets
     * ST_LOCAL_RADIO_GET_2ND, and checkSearchResult continues the flow when the result arrives.
     */
    public void swToLocalRadioLoadGene2nd(boolean isBackground, boolean switchUi) {
        Loj.d(TAG, "switchToLocalRadioStage2 isBackground = " + isBackground + " switchUi = " + switchUi);

        long cnt = DBGenreManager.count(me, "gene_local_2nd");
        if (cnt > 0){

            readLocalRadio2nd(true);

            if(Locale.JAPAN.equals(locale)) {
                Loj.d(TAG, "Locale "+ locale );
                swToLocalRadioLoadStations(isBackground, switchUi);
            }
            else {
                uiUpdateLocalRadioGene2nd(isBackground, switchUi);
            }
        }
        else
        {
            readLocalRadio2nd(false);
        }
    }

    /**
     * Finds the primary genre whose name matches the international_pri string, ignoring case,
     * among gene_pri rows. With cached secondaries it refreshes them in the background and starts
     * the local station read. Otherwise it sets the state and fetches them. An empty gene_pri
     * table or no match clears State.
     */
    public void readLocalRadio2nd(boolean isBackground) {
        Loj.d(TAG, "readLocalRadio2nd isBackground = " + isBackground);
        boolean isFound = false;
        Genre gene = null;
        List<Genre> genes = DBGenreManager.readGenres(this.getBaseContext(), "gene_pri");
        List<Genre> lgene = genes;
        int len = lgene.size();
        String name = getString(AppResources.StringIds.international_pri);
        for (int i = 0; i < len; i++) {
            gene = lgene.get(i);
            if (gene.name.equalsIgnoreCase(name)) {
                isFound = true;
                break;
            }
        }
        // gene is non-null whenever isFound is true. After a loop with no match, gene holds the
        // last row, which is why isFound is checked as well.
        if (isFound == true && gene != null) {
            long cnt = DBGenreManager.count(me, "gene_local_2nd");
            if (cnt > 0) {
                execGenres2ndSearch(gene.id, true, "gene_local_2nd");
                readLocalRadioStations(isBackground);
            } else {
                State.set("ST_LOCAL_RADIO_GET_2ND");
                execGenres2ndSearch(gene.id, isBackground, "gene_local_2nd");
            }

        } else {
            Loj.e(TAG, name + " Pri Genre not found");
            State.set("");
        }
    }

    /**
     * Finds the genre named by the japan_genre string among gene_local_2nd rows. In the
     * foreground, if the stored local stations already belong to that genre, it sets the state,
     * requests stations and shows them at once. Otherwise, and always in the background, it issues
     * only the full background station request.
     */
    protected void readLocalRadioStations(boolean isBackground){
        Loj.d(TAG, "readLocalRadioStations");
        boolean isFound = false;
        Genre gene = null;
        List<Genre> genes = DBGenreManager.readGenres(this.getBaseContext(), "gene_local_2nd");
        List<Genre> lgene = genes;
        int len = lgene.size();
        String name = getString(AppResources.StringIds.japan_genre);
        for (int i = 0; i < len; i++) {
            gene = lgene.get(i);
            if (gene.name.equalsIgnoreCase(name)) {
                isFound = true;
                break;
            }
        }
        if (isFound == true && gene != null) {
            // check if the local_radio db contains the same genre,
            //  if it does not, read from shoutcast net.
            if (!isBackground) {
                new DBAdapterStation2(this);
                boolean same = DBManager.isLocalRadioRecordsSameGenre(this, name);
                if (same == true) {
                    // show Stations
                    State.set("ST_LOCAL_RADIO_GET_STATIONS");
                    // Called with isBackground false, so readGenreStations makes a limited request
                    // now and a full one five seconds later.
                    readGenreStations(gene.name, "sta_local", false);

                    uiUpdateLocalRadioStations(false, true);

                } else {
                    // start read from shoutcast
                    readGenreStations(gene.name, "sta_local", true);
                }

            } else {
                // start read from shoutcast
                readGenreStations(gene.name, "sta_local", true);
            }
        } else {
            Loj.d(TAG, name + " 2nd Genre not found");
            State.set("");
        }
    }

    /**
     * Asks the genre fragment, when attached, to reload its secondary list from gene_local_2nd. No
     * screen is pushed here.
     */
    private void uiUpdateLocalRadioGene2nd(boolean isBackground, boolean switchUi) {
        Loj.d(TAG, "uiUpdateLocalRadioGene2nd");
        if (mUniSearchGenreFragment != null) {
            mUniSearchGenreFragment.loadGenreSecondary("gene_local_2nd", isBackground);
        }

    }
    /**
     * Station reading starts whether or not the screen changes. SCREEN_LOCAL_STA is pushed only
     * when switchUi is true, and pushScreen redraws through showCurScreen.
     */
    public void swToLocalRadioLoadStations(boolean isBackground, boolean switchUi) {

        readLocalRadioStations(isBackground);

        if (switchUi==true)
            pushScreen(new ScreenSpec(SCREEN_LOCAL_STA));

    }

    /**
     * Called from onCreate before super.onCreate and before any view exists.
     */
    public abstract void setupServiceReceiver();


    /**
     * Called with false after pushScreen and true after popScreen. It must cope with an empty
     * stack, since popScreen can leave it empty.
     */
    public abstract void showCurScreen(boolean setSideMenu);


    public abstract void uiUpdateLocalRadioStations(boolean isBackground, boolean switchUi);


    /**
     * A screen is pushed only for a foreground update that asks to switch. Background results
     * leave the current screen as it is.
     */
    private void uiUpdateTimesRadioStations(boolean isBackground, boolean switchUi) {
        Loj.d(TAG, "uiUpdateTimesRadioStations");

        if (!isBackground && switchUi) {
            pushScreen(new ScreenSpec(SCREEN_TIMES_STA));
        }

        getFragmentManager();
        // pushScreen's showCurScreen loads the stations into the Era tab
    }
    /**
     * The same rule applies: push SCREEN_CATEGORY_PRI_STA only when not in the background and
     * switchUi is set.
     */
    private void uiUpdateCatePriRadioStations(boolean isBackground, boolean switchUi) {
        Loj.d(TAG, "uiUpdateCateRadioStations");

        if (!isBackground && switchUi) {
            pushScreen(new ScreenSpec(SCREEN_CATEGORY_PRI_STA));
        }

        // pushScreen's showCurScreen loads the stations into the Genre tab
    }
    /**
     * Pushes SCREEN_CATEGORY_2ND_STA only for a foreground update that asks to switch.
     */
    private void uiUpdateCate2ndRadioStations(boolean isBackground, boolean switchUi) {
        Loj.d(TAG, "uiUpdateCate2ndRadioStations");

        if (!isBackground && switchUi) {
            pushScreen(new ScreenSpec(SCREEN_CATEGORY_2ND_STA));
        }

        // pushScreen's showCurScreen loads the stations into the Genre tab
    }

    /**
     * With cached rows, readTimesRadio2nd(true) already calls uiUpdateTimesRadioGene2nd(true,
     * true) before refreshing. The caller's own update then follows with its flags. With no rows,
     * the update waits for checkSearchResult.
     */
    public void swToTimesRadioLoadGene2nd(boolean isBackground, boolean switchUi) {
        Loj.d(TAG, "swToTimesRadioLoadGene2nd isBackground = " + isBackground + " switchUi = " + switchUi);

        long cnt = DBGenreManager.count(me, "gene_times_2nd");
        if (cnt > 0){
            readTimesRadio2nd(true);
            uiUpdateTimesRadioGene2nd(isBackground, switchUi);
        }
        else
        {
            readTimesRadio2nd(false);
        }
    }
    /**
     * Same lookup as readLocalRadio2nd, but for the times_pri primary genre and table
     * gene_times_2nd. Here the cached list is shown before the background refresh starts.
     */
    public void readTimesRadio2nd(boolean isBackground) {
        Loj.d(TAG, "readTimesRadio2nd isBackground = " + isBackground);
        boolean isFound = false;
        Genre gene = null;
        List<Genre> genes = DBGenreManager.readGenres(this.getBaseContext(), "gene_pri");
        List<Genre> lgene = genes;
        int len = lgene.size();
        String name = getString(AppResources.StringIds.times_pri);
        for (int i = 0; i<len; i++) {
            gene = lgene.get(i);
            if (gene.name.equalsIgnoreCase(name)) {
                isFound = true;
                break;
            }
        }
        if (isFound == true && gene != null) {

            long cnt = DBGenreManager.count(me, "gene_times_2nd");
            if (cnt > 0) {

                uiUpdateTimesRadioGene2nd(isBackground, true);
                execGenres2ndSearch(gene.id, true, "gene_times_2nd");
            } else {
                State.set("ST_TIMES_GET_2ND");
                execGenres2ndSearch(gene.id, isBackground, "gene_times_2nd");
            }

        } else {
            Loj.e(TAG, name + " Pri Genre not found");
            State.set("");
        }
    }

    /**
     * With doSearchPri and outdated primaries, it fetches in the foreground and defers the UI to
     * checkSearchResult through ST_CATE_GET_PRI. Fresh primaries get a background refresh and an
     * immediate UI update. With doSearchPri false, there is no request and the UI updates
     * directly.
     */
    public void ui_cmd_BeginCategoryStation(boolean isBackground, boolean switchUi, boolean doSearchPri) {
        Loj.d(TAG, "ui_cmd_BeginCategory isBackground = " + isBackground + " switchUi = " + switchUi + " startSearch = " + doSearchPri);
        boolean sysMsgShown = false;
        if (doSearchPri == true) {


            if (DBGenreManager.isPrimarysOutdated(me)) {
                sysMsgShown = true;
                execGenresPrimarySearch(false);
                // The state is set just after the request starts. This relies on
                // startSearchService delivering its result to checkSearchResult later, not during
                // the call.
                State.set("ST_CATE_GET_PRI");
            } else {
                execGenresPrimarySearch(true);
            }
        }
        if (sysMsgShown == false) {
            uiUpdateCateGenePri(isBackground, switchUi);
        }
    }

    public abstract void uiUpdateCateGenePri(boolean isBackground, boolean switchUi);
    public abstract void uiUpdateTimesRadioGene2nd(boolean isBackground, boolean switchUi);

    /**
     * Pushes SCREEN_CATEGORY_2ND only for a foreground switch, then has the genre fragment reload
     * from gene_cate_2nd either way.
     */
    private void uiUpdateCateGene2nd(boolean isBackground, boolean switchUi) {
        Loj.d(TAG, "uiUpdateCateGene2nd");

        if (!isBackground && switchUi) {
            pushScreen(new ScreenSpec(SCREEN_CATEGORY_2ND));
        }

        if (mUniSearchGenreFragment != null) {
            mUniSearchGenreFragment.loadGenreSecondary("gene_cate_2nd", isBackground);
        }
    }

    /**
     * Configures the image loader singleton. Thread priority is MIN_PRIORITY + 2, which is 3. Each
     * image is cached in memory at one size only, disk cache files are named by MD5 hash, and the
     * disk cache is capped at 52,428,800 bytes. LIFO order loads the most recently requested
     * images first. The library keeps the first configuration it receives, so later calls from new
     * activity instances do not change it.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.MIN_PRIORITY + 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Returns the intent's data URI, but a text extra wins if both are present. It returns null
     * when neither is set or there is no intent. It sets the activity's intent to null, so it can
     * yield a value only once per launch.
     */
    private String getUri() {
        String uri = null;
        Loj.d(TAG, "getUri");
        Intent intent = this.getIntent();
        if (intent!=null) {
            uri = intent.getData()!=null? intent.getData().toString() : null;
            if (intent.getExtras()!=null) {
                if (intent.getExtras().getCharSequence(Intent.EXTRA_TEXT)!=null) {
                    uri = intent.getExtras().getCharSequence(Intent.EXTRA_TEXT).toString();
                }
            }
            this.setIntent(null);
        }
        return uri;
    }

    @Override
    public void onRestoreInstanceState(Bundle inState) {
        Loj.d(TAG, "onRestoreInstanceState");
        super.onRestoreInstanceState(inState);
        // The key is absent when nothing was saved, and then mTag keeps its current value.
        if (inState.containsKey(STATE_SELECTED_NAVIGATION_ITEM)) {
            mTag = inState.getString(STATE_SELECTED_NAVIGATION_ITEM);
            Loj.d(TAG, "mTag > " + mTag);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Loj.d(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // Saves mTag, which can be null, so onRestoreInstanceState can read it back after
        // recreation.
        outState.putString(STATE_SELECTED_NAVIGATION_ITEM, mTag);
    }

    /**
     * Tracks the keyword screen and opens it with a "source" extra of "home-screen". CLEAR_TOP
     * reuses an instance already in the task.
     */
    public void gotoRadioKwActivity() {
        Loj.d("TAG", "gotoRadioKwActivity");
        String curr = me.getString(AppResources.StringIds.screen_name_keyword);
        sendTrackingLog(curr);

        Intent intent = new Intent(this, RadioKeywActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("source", "home-screen");
        startActivity(intent);
    }


    public void sendTrackingLog(String screen_name) {
    }


    @Override
    public void onResume() {
        Loj.d(TAG, "onResume");

        super.onResume();
        intentFilter = new IntentFilter();
        intentFilter.addAction("FILE_DOWNLOADED_ACTION");

        // rebuild mScreenStack from shared prefrences
        SharedPreferences shPrf = getSharedPreferences("MyScreenPrefs", Context.MODE_PRIVATE);
        String myJSONStr2 = shPrf.getString("stack", "[]");
        Loj.d(TAG, "rebuild myStack from myJsonStr2=" + myJSONStr2);

        JSONArray ja = null;
        try {
            ja = new JSONArray(myJSONStr2);
            ScreenSpec ss;

            if (ja.length() > 0)
            {
                if (mScreenStack != null) {
                    Loj.d(TAG, "mScreenStack found, size=" + mScreenStack.size());
                    if (mScreenStack.size() > 0) {
                        ss = mScreenStack.peek();
                        Loj.d(TAG, "TOP screen on STACK is " + ss.getScreen());
                    }
                } else
                    Loj.d(TAG, "mScreenStack is null");

                // The current stack is replaced only when something was saved. An empty saved
                // array leaves whatever the stack already holds.
                mScreenStack = new Stack();
            }

            // entries were saved top first, so push them back in reverse order
            for (int cnt = ja.length()-1; cnt >=0; cnt--) {
                // Entries are stored top first. [{"screen":45},{"screen":40},{"screen":0}] is
                // pushed as 0, then 40, then 45, leaving 45 on top. A JSONException partway
                // through keeps the entries pushed so far.
                JSONObject jo = ja.getJSONObject(cnt);
                ss = new ScreenSpec(jo.getInt("screen"));
                mScreenStack.push(ss);
            }
        }
        catch(JSONException e)
        {
            Loj.d(TAG, "json rebuild Error: " + e.getLocalizedMessage());
        }

        // The ad fragment is reinitialised on every resume, not just the first.
        initHomeAds();

        // from API 23 the permission has to be requested at run-time
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                // asked once per activity: the permission dialog pauses and resumes it, so each resume would ask again
                if (!storagePermissionAsked) {
                    storagePermissionAsked = true;
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, storagePermissionRequestCode);
                }
            } else
            {
                // Records the granted permission in its own preferences file. commit() writes
                // synchronously. Below API 23 nothing is written here.
                SharedPreferences prefs = getSharedPreferences("READ_EXTERNAL_STORAGE", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = prefs.edit();
                ed.putBoolean("READ_STORAGE", true);
                ed.commit();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dismisses any progress dialog, then saves and empties the screen stack.
     */
    @Override
    public void onPause(){
        Loj.d(TAG, "onPause");
        super.onPause();

        if (pd!=null)
        {
            pd.dismiss();
            pd=null;
        }
        // save the screen stack (top first) to shared preferences; this empties the stack
        if(mScreenStack!=null) {
            Loj.d(TAG, "mScreenStack found, size=" + mScreenStack.size());
            // peek throws EmptyStackException on an empty stack, so the top is read only when
            // there is one.
            ScreenSpec ss;
            if (mScreenStack.size() > 0) {
                ss = mScreenStack.peek();
                Loj.d(TAG, "TOP screen on STACK is " + ss.getScreen());
            }

            Loj.d(TAG, "save mScreenStack to JSONObject");
            int j = mScreenStack.size();
            JSONArray jsonArray = new JSONArray();
            for(int k=0; k<j; k++) {
                ss = mScreenStack.pop();
                JSONObject joSpec = new JSONObject();
                try{
                    joSpec.put("screen", ss.getScreen().intValue());
                    jsonArray.put(k, joSpec);
                } catch (JSONException e) {
                    Loj.d(TAG, "joSpec.put Error: "+e.getLocalizedMessage());
                    e.printStackTrace();
                }

            }
            String myJSONStr = jsonArray.toString();
            Loj.d(TAG, "myJsonStr = " + myJSONStr);
            SharedPreferences sharedPref = getSharedPreferences("MyScreenPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor edt = sharedPref.edit();
            edt.putString("stack", myJSONStr);
            // apply() writes in the background. The in-memory preferences are updated at once, so
            // the next onResume reads the new value.
            edt.apply();
        }
        else
        {
            Loj.d(TAG,"mScreenStack is null");
        }
    }

    /**
     * A foreground read makes a limited request now, then a full background request 5000 ms later
     * on a Handler bound to the calling thread's looper. A background read makes only the full
     * request, once. Names are final so the delayed Runnable can capture them.
     */
    public void readGenreStations(final String genreName, final String table, boolean isBackground) {
        Loj.d(TAG, "readGenreStations " + genreName + " table = " + table + " isBackground = " + isBackground);
        readGenreStations2(genreName, table, isBackground);
        if (!isBackground) {
            // read again in background a little later
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    readGenreStations2(genreName, table, true);
                }
            }, 5000L);
        }
    }

    /**
     * The genre name is URL-encoded and passed as the second extra. The first extra stays empty,
     * unlike genre requests. If encoding failed, the name would be sent empty.
     */
    private void readGenreStations2(String genreName, String table, boolean isBackground) {
        Loj.d(TAG, "readGenreStations2 " + genreName + " table = " + table + " isBackground = " + isBackground);
        String url = "";
        try {
            url = URLEncoder.encode(genreName, "UTF-8");
            Loj.d(TAG, "URLEncoder.encode => " + url);
        } catch (UnsupportedEncodingException e) {
            Loj.e(TAG, "ERROR: URLEncoder.encode " + e.getLocalizedMessage());
        }
        // The genre's stations: the first read is limited, the background read asks for all.
        String service_url = isBackground
                ? my.radio.shoutcast.SearchHelper.RADIO_GENRE_SEARCH_NOLIMIT + url
                : my.radio.shoutcast.SearchHelper.RADIO_GENRE_SEARCH_URL + url;
        startSearchService(isBackground, service_url, "shoutcast-stations", table, "", url, "");
    }

    /**
     * The binder is not kept. The connection exists so the service stays bound while this activity
     * lives.
     */
    @Override
    public void onServiceConnected(ComponentName classname, IBinder obj) {
        Loj.d(TAG, "onServiceConnected");
    }

    @Override
    public void onServiceDisconnected(ComponentName classname) {
        Loj.d(TAG, "onServiceDisconnected");

    }

    /**
     * Creates the stack on demand. It skips the push when the top already holds the same screen
     * id, so repeated requests for one screen don't stack duplicates. It redraws with
     * showCurScreen(false) in every case.
     */
    public void pushScreen(ScreenSpec spec) {
        Loj.d(TAG, "pushScreen " + spec.getScreen());
        if (mScreenStack == null) {
            Loj.d(TAG, "null mScreenStack, new it");
            mScreenStack = new Stack<ScreenSpec>();
        }
        Loj.d(TAG, "before: mScreenStack.size " + mScreenStack.size());
        if (mScreenStack.size() == 0) {
            mScreenStack.push(spec);
            Loj.d(TAG, "phsued, after: mScreenStack.size " + mScreenStack.size());
        } else {
            Integer top = mScreenStack.peek().getScreen();
            Loj.d(TAG, "Screen of TOP on Stack: " + top);
            if (top == spec.getScreen()) {
                Loj.d(TAG, "same, skip mScreenStack.push");
            } else {
                mScreenStack.push(spec);
                Loj.d(TAG, "phsued, after: mScreenStack.size " + mScreenStack.size());
            }
        }
        showCurScreen(false);
    }

    /**
     * Pops at most one screen and then always redraws with showCurScreen(true), even when the
     * stack has become or already was empty.
     */
    public void popScreen() {
        Loj.d(TAG, "popScreen");
        if (mScreenStack == null) {
            Loj.d(TAG, "null mScreenStack, new it");
            mScreenStack = new Stack<ScreenSpec>();
        }
        // An empty stack, including one newly created above, has nothing to pop.
        if (!mScreenStack.empty()) {
            ScreenSpec ss = mScreenStack.pop();
            Loj.d(TAG, "pop old Screen " + ss.getScreen());
        }
        Loj.d(TAG, "mScreenStack.size=> " + mScreenStack.size());
        showCurScreen(true);
    }

    /**
     * Clears the request State and starts a new stack with only the option menu screen. pushScreen
     * then draws it.
     */
    public void initScreen() {
        Loj.d(TAG, "initScreen");
        State.set("");
        mScreenStack = new Stack<ScreenSpec>();
        pushScreen(new ScreenSpec(SCREEN_OP_MENU));
    }


    public void doStop(){
        Loj.d("TAG", "doStop");
    }

    /**
     * Routes a finished request by type and table. A matching State switches screens, and
     * otherwise a success (error 0) refreshes without switching. errorNo must parse as an int, or
     * a NumberFormatException is thrown. State is not cleared here.
     */
    public void checkSearchResult(String reqType, String serviceUrl, boolean isBackground, String table, String errorNo) {
        Loj.d(TAG, "checkSearchResult req_type = " + reqType + " isBackground = " + isBackground + "error_no = " + errorNo);
        Loj.d(TAG, "  service_url = " + serviceUrl);
        Loj.d(TAG, "  table=" + table);
        Loj.d(TAG, "  stat=" + State.get());
        int error = Integer.parseInt(errorNo);
        if (reqType.equals("shoutcast-stations")) {
            if (table.equals("sta_times")) {
                // For example, times stations finishing in ST_TIMES_GET_STATIONS push the times
                // station screen. Any other state with error 0 only refreshes.
                if (State.eq("ST_TIMES_GET_STATIONS")) {
                    uiUpdateTimesRadioStations(isBackground, true);
                } else if (error == 0) {
                    uiUpdateTimesRadioStations(isBackground, false);
                }
            } else if (table.equals("sta_category")) {
                // The two State checks here are independent. With ST_CATE_GET_PRI_STATIONS and
                // error 0, the primary update runs first with switchUi true and then again with
                // false.
                if (State.eq("ST_CATE_GET_PRI_STATIONS")) {
                    uiUpdateCatePriRadioStations(isBackground, true);
                }
                if (State.eq("ST_CATE_GET_2ND_STATIONS")) {
                    uiUpdateCate2ndRadioStations(isBackground, true);
                } else if (error == 0) {
                    uiUpdateCatePriRadioStations(isBackground, false);
                }
            }
        } else if (reqType.equals("shoutcastReadGenresPri")) {
            // The primary-genre result ignores the error code. It continues only the flow whose
            // State was set when the request started.
            if (State.eq("ST_LOCAL_RADIO_GET_PRI")) {
                swToLocalRadioLoadGene2nd(isBackground, true);
            } else if (State.eq("ST_TIMES_GET_PRI")) {
                swToTimesRadioLoadGene2nd(isBackground, true);
            } else if (State.eq("ST_CATE_GET_PRI")) {
                uiUpdateCateGenePri(isBackground, true);
            }
        } else if (reqType.equals("shoutcastReadGenres2nd")) {
            // Secondary results are dispatched by table. Local radio in ST_LOCAL_RADIO_GET_2ND
            // goes to stations for the Japan locale and to the genre list for any other.
            if (table.equals("gene_local_2nd")) {
                if (State.eq("ST_LOCAL_RADIO_GET_2ND")) {
                    Loj.d(TAG, "Locale " + locale);
                    if (Locale.JAPAN.equals(locale)) {
                        swToLocalRadioLoadStations(isBackground, true);
                    } else {
                        uiUpdateLocalRadioGene2nd(isBackground, true);
                    }
                } else if (error == 0) {
                    uiUpdateLocalRadioGene2nd(isBackground, true);
                }
            }
            if (table.equals("gene_times_2nd")) {
                if (State.eq("ST_TIMES_GET_2ND")) {
                    uiUpdateTimesRadioGene2nd(isBackground, true);
                } else if (error == 0) {
                    uiUpdateTimesRadioGene2nd(isBackground, false);
                }
            }
            if (table.equals("gene_cate_2nd")) {
                if (State.eq("ST_CATE_GET_2ND")) {
                    uiUpdateCateGene2nd(isBackground, true);
                } else if (error == 0) {
                    uiUpdateCateGene2nd(isBackground, false);
                }
            }
        }
    }

    /**
     * Built during construction with this activity. initialize() runs only from onCreate, with ads
     * enabled and a splash launch.
     */
    protected GCMHelper mGcmHelper = new GCMHelper(this);

    /**
     * Returned by bindToService in onCreate and given back to unbindFromService in onDestroy.
     */
    private PlaybackLauncher.ServiceToken mToken;

    /**
     * Guards unregisterReceiver in onDestroy. The receiver is unregistered only if this is true.
     */
    private boolean myInstallBcIsRegiested=false;
    private ReferrerReceiver myInstallBcReceiver = new ReferrerReceiver();

    /**
     * The first element is the bottom screen and the top is the current one, which showCurScreen
     * draws. onPause empties it and onResume refills it.
     */
    public Stack<ScreenSpec> mScreenStack = null;

    /**
     * The request code passed with the storage permission request. The asked flag belongs to the
     * instance, so a recreated activity can ask once more.
     */
    int storagePermissionRequestCode = 100;
    private boolean storagePermissionAsked = false;


    /**
     * The reqType values passed here ("shoutcastReadGenresPri", "shoutcastReadGenres2nd",
     * "shoutcast-stations") are the same strings checkSearchResult switches on. The table names
     * there match the ones given here.
     */
    public abstract void startSearchService(boolean isBackground, String serviceUrl, String reqType, String table, String extra1, String extra2, String extra3);

    /**
     * Looks up the ad fragment by its layout id. Returns null when that fragment is not attached.
     */
    public MoPubView findPreplayAd() {
        FragmentManager fm = getSupportFragmentManager();
        HomeAdFragment interFragment = (HomeAdFragment) fm.findFragmentById(AppResources.IdRes.fragment_home_ad);
        if (interFragment != null) {
            return interFragment.findMoPubViewPreplay();
        }
        return null;
    }

    /**
     * Returns false when the ad fragment is missing. Otherwise it returns the fragment's own
     * result for this screen name.
     */
    @Override
    public Boolean showMopubInterstitial(String curr){

        Boolean result = false;
        FragmentManager fm = getSupportFragmentManager();
        HomeAdFragment interFragment = (HomeAdFragment) fm.findFragmentById(AppResources.IdRes.fragment_home_ad);
        if (interFragment != null ){
            result = interFragment.showMopubIn(curr);
        }
        return result;
    }


    /**
     * Called from the back key when ads are enabled. Returns false if there is no ad fragment.
     */
    public Boolean preExit(){

        Boolean result = false;

        FragmentManager fm = getSupportFragmentManager();
        HomeAdFragment interFragment = (HomeAdFragment) fm.findFragmentById(AppResources.IdRes.fragment_home_ad);
        if (interFragment != null ){
            result = interFragment.preExit();
        }
        return result;
    }




    /**
     * The ad fragment reads and writes these four flags to coordinate splash and interstitial
     * display. Their initial values come from onCreate.
     */
    @Override
    public Boolean readWaitSplashState(){

        Loj.d(TAG, "readWaitSplashState " + waitSplash);
        return waitSplash;
    }

    @Override
    public Boolean readWaitInterstitialState(){
        Loj.d(TAG, "readWaitInterstitialState " + waitInter);
        return waitInter;
    }

    @Override
    public void writeWaitSplashState(Boolean waitSplash){
        Loj.d(TAG, "writeWaitSplashState " + this.waitSplash + " -> " + waitSplash);
        this.waitSplash = waitSplash;
    }

    @Override
    public void writeWaitInterstitialState(Boolean waitInter) {
        Loj.d(TAG, "writeWaitInterstitialState " + this.waitInter + " -> " + waitInter);
        this.waitInter = waitInter;
    }


    /**
     * Called from onResume. Does nothing when the ad fragment is not in the layout.
     */
    @Override
    public void initHomeAds(){

        Loj.d(TAG, "initHomeAds");

        FragmentManager fm = getSupportFragmentManager();
        HomeAdFragment interFragment = (HomeAdFragment) fm.findFragmentById(AppResources.IdRes.fragment_home_ad);
        if (interFragment != null ){
            interFragment.initADs(true);
        }
    }

    /**
     * Always reports that a preplay ad is wanted.
     */
    @Override
    public Boolean wantPreplay(){
        return true;
    }

    /**
     * Inner class, so it can call the outer activity's selectItem with the tapped row's zero-based
     * position.
     */
    class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Loj.d(TAG, "DrawerItemClickListener onItemClick");
            selectItem(position);
        }
    }

}
