/*
 * Base list fragment for the radio screens. It inflates a body layout and finds its list, then
 * plays a station picked from the local station table or from the shared `stations` collection. To
 * play, it finds or creates a stream record in `StreamDatabase`, writes the station to a history
 * table, and starts a `DetermineActionTask`. The task reports back through
 * `onMusicRetrieverPrepared`, which either launches playback or shows a toast. Subclasses set
 * `stations` and `radio_id_in_popup`, and the popup menu listener reads them later. `onCreateView`
 * must run before `getListView`, and `onViewCreated` before the task callback, because each sets
 * state the later step reads.
 */
package my.tin.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import common.dbgutil.Loj;

import java.util.ArrayList;
import java.util.List;

import my.radio.database.DBManager;
import my.radio.shoutcast.Station;
import my.radio.shoutcast.Stations;
import my.radio.shoutcast.Util;
import my.radio.struct.OperationItemDetail;
import my.tin.activity.HomePageActivity;
import my.tin.model.LocalStation;

import net.ralronia.ffmpg.radio.activity.UriEditorActivity;
import net.ralronia.ffmpg.radio.bean.UriBean;

import unnamed.AppResources;
import unnamed.DetermineActionTask;
import unnamed.PlaybackLauncher;
import unnamed.StreamDatabase;
import unnamed.UriBeanFinder;

public class BaseFragment extends Fragment implements DetermineActionTask.DetermineActionListener {
	String TAG = "BaseFragment";
	public HomePageActivity mActivity;
	public ListView mListView;
	public View	mBodyView;
	/**
	 * Id of the station last chosen in the list; the popup menu handler and the subclasses' dialog
	 * results pass it to `processStation`.
	 */
	public	String	radio_id_in_popup;
	protected	SharedPreferences mPreferences = null;
	/**
	 * Collection searched by `Util.seekStation`; it stays null until a subclass loads stations.
	 */
	public	Stations	stations = null;
	
	//-----------------------------------------------------------------------------------------------------
	protected	DetermineActionTask mDetermineActionTask;
	protected	ArrayList<OperationItemDetail> operationItems;
	//-----------------------------------------------------------------------------------------------------
	protected	UriBean mSelectedMenuItem;
	//-----------------------------------------------------------------------------------------------------
	protected	PopupMenu.OnMenuItemClickListener	mPopupMenuOnMenuItemClickListener	=	new	PopupMenu.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Only the two handled item ids return true, so the popup treats any other id as not
			// consumed.
			boolean	res	=	false;
			Loj.d(TAG,	"onMenuItemClick " + item.getItemId() + " radio_id_in_popup=" + radio_id_in_popup);
			int itemId = item.getItemId();
			if (itemId == AppResources.ViewIds.menu_station_add_to_faverate) {
				Loj.d(TAG,	"radio_id " + radio_id_in_popup);
				// The non-empty flag "1" makes `processStation` write the station to
				// "sta_favorite", and false keeps it from starting playback.
				processStation(stations, radio_id_in_popup, "1", false);
				res = true;
			} else if (itemId == AppResources.ViewIds.menu_item_edit) {
				final Intent intent = new Intent(getActivity(), UriEditorActivity.class);
				// The selected bean's id is sent under the standard title extra key.
				intent.putExtra("android.intent.extra.TITLE", mSelectedMenuItem.getId());
				getActivity().startActivity(intent);
				res = true;
			}
			return res;
		}
	};
	//-----------------------------------------------------------------------------------------------------
	@Override
	public	View onCreateView(LayoutInflater inflater, 
			ViewGroup container,
			Bundle savedInstanceState) {
		// This cast requires the host to be a `HomePageActivity`; any other host throws
		// `ClassCastException`.
		mActivity = (HomePageActivity) getActivity();
		// `mBodyView` must be set before `getListView()` runs, because that overridable method
		// searches this view.
		mBodyView = inflater.inflate(getBodyViewID(), container, false);		
        mListView = getListView();
		return	mBodyView;
	}
	//-----------------------------------------------------------------------------------------------------
	@Override
	public	void	onViewCreated(View v, Bundle b) {
		super.onViewCreated(v, b);
		// `mPreferences` stays null until this point, and `onMusicRetrieverPrepared` reads it.
		mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
	}
	//-----------------------------------------------------------------------------------------------------
    public  int getBodyViewID() {
    	// Subclasses override this together with `getListView`, so the list id they look up must
    	// exist in the layout they return.
    	return	AppResources.LayoutRes.fragment_operations;
    }

    //-----------------------------------------------------------------------------------------------------
    public  ListView  getListView() {
    	return	(ListView)mBodyView.findViewById(AppResources.ViewIds.listV_op);
    }
	//-----------------------------------------------------------------------------------------------------
    public void playLocalRadioBySID(String sID){
    	// When no local station has this primary key, nothing happens.
    	LocalStation str=getLocalRadioBySID(sID);
		if(str!=null){
			playLocalRadio(str);
		}
    }
    //-----------------------------------------------------------------------------------------------------
    public void playLocalRadioByGuideID(String guideId){
    	LocalStation str=getLocalRadioByGuideID(guideId);
		if(str!=null){
			playLocalRadio(str);
		}
    }
    //-----------------------------------------------------------------------------------------------------
    public	void	playLocalRadio(LocalStation radio){
    	Log.d(TAG+"playRadio", radio.getValue("URL"));
		// The station's "URL" value is turned into a `Uri` and used as the lookup key for the
		// stream record.
		String url = radio.getValue("URL");
        StreamDatabase streamDb = new StreamDatabase(mActivity.getBaseContext());
        Uri uri = Util.makeUri(url);
        Loj.d(TAG, "Radio URL: " + uri);
        // Reusing an existing record for the same URI avoids saving a duplicate. A found record is
        // refreshed from the station instead of being saved again.
        UriBean uriBean = UriBeanFinder.find(streamDb, uri);
        if (uriBean == null) {
        	uriBean = Util.createUriBean(radio);
			streamDb.save(uriBean);
			Loj.d(TAG, "streamdb saved: " + uriBean.getUri().toString());
        } else {
        	Util.updateUriBean(uriBean, radio);
        }
        // The database is closed before the history write and the async task, and the task
        // receives only the bean.
        streamDb.close();
		DBManager.writeLocalStation(getActivity(),"sta_history", "shoutcast", "", radio);
		processUri(uriBean);
    }
    //-----------------------------------------------------------------------------------------------------
    public	LocalStation	getLocalRadioByGuideID(String id){
    	// Reads the whole local table on every call and returns the first row whose "guide_id"
    	// equals `id`. It returns null on no match or an empty table.
    	List<LocalStation> mList = DBManager.readLocalStations(getActivity());
		for(int i=0;i<mList.size();i++){
			if(mList.get(i).getValue("guide_id").equals(id)){
				return	mList.get(i);
			}
		}
		return	null;
    }
    //-----------------------------------------------------------------------------------------------------
    public	LocalStation	getLocalRadioBySID(String sID){
    	List<LocalStation> mList = DBManager.readLocalStations(getActivity());
		for(int i=0;i<mList.size();i++){
			// Matches on the row's primary key value rather than on the guide id.
			if(mList.get(i).getPkValue().equals(sID)){
				return	mList.get(i);
			}
		}
		return	null;
    }
    //-----------------------------------------------------------------------------------------------------
    public	void	processStation(Stations stations, String radio_id, String faverate, Boolean bPlayIt) {
    	Loj.d(TAG,	"processStation radioId=" + radio_id + 
    			" favorite=" + faverate +
    			" bPlayIt=" + bPlayIt);
    	Station station	=	Util.seekStation(stations, radio_id);
    	// An id not found in `stations` makes the whole call a no-op.
    	if (station != null) {
    		if	(faverate != null) {
    			if (faverate.equals("")) {
    				DBManager.deleteStation(getActivity(), "sta_favorite", station.id);
    			}
    			else {
    				DBManager.writeStation(getActivity(),"sta_favorite", "shoutcast", "", station);
    			}
    		}
    		if (bPlayIt) {
	    		// When `genre3` equals the local-radio marker string, the station is played from
	    		// the local table, treating `radio_id` as its guide id.
	    		if (station.genre3 != null && station.genre3.equals(getString(AppResources.StringIds.parameter_local_radio))){
	    			playLocalRadioByGuideID(radio_id);
	            }else{
		            // Same find-or-save-then-refresh sequence as `playLocalRadio`, but built from
		            // a `Station`; history goes to "sta_history" through `writeStation`.
		            StreamDatabase streamDb = new StreamDatabase(mActivity.getBaseContext());
		            Uri uri = Util.makeUri(station.url);
		            Loj.d(TAG, "Radio URL: " + uri);
		            UriBean uriBean = UriBeanFinder.find(streamDb, uri);
		            if (uriBean == null) {
		            	uriBean = Util.createUriBean(station);
						streamDb.save(uriBean);
						Loj.d(TAG, "streamdb saved: " + uriBean.getUri().toString());
		            } else {
		            	Util.updateUriBean(uriBean, station);
		            }
		            streamDb.close();
					DBManager.writeStation(getActivity(),"sta_history", "shoutcast", "", station);
					processUri(uriBean);
				}
    		}
    	}
    }
	//-----------------------------------------------------------------------------------------------------
    protected	boolean	processUri(UriBean u) {
		//-----------------------------------------------------------------------
		Loj.d(TAG, "(Play Radio) processUri " + u.getUri().toString());
		
    	// Before the task starts, the caller's class name is stored under "who_call_player" in the
    	// private "MyScreenPrefs" file. `apply()` writes it asynchronously.
    	SharedPreferences	settings	=	getActivity().getSharedPreferences("MyScreenPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor	settings_editor	=	settings.edit();
		settings_editor.putString("who_call_player", HomePageActivity.class.getName());
		settings_editor.apply();
		//-----------------------------------------------------------------------
		mDetermineActionTask	=	new DetermineActionTask(getActivity(), 
				u, 
				this);
		mDetermineActionTask.execute();
		return	true;
    }
	//-----------------------------------------------------------------------------------------------------
    @Override
    public void onMusicRetrieverPrepared(String action, UriBean uriBean, long[] databaseIds) {
    	Loj.d(TAG,	"onMusicRetrieverPrepared");
		// Finished retrieving data
    	if (mActivity != null)
    		mActivity.doStop();
		// Only three actions are handled. "undetermined" shows a toast, "browse" only logs when
		// the "autosave" preference is on (default true), and "play" launches playback. Any other
		// action does nothing after the stop.
		if (action.equals("undetermined")) {
			Loj.d(TAG, "URL_ACTION_UNDETERMINED");
			showUrlNotOpenedToast();
		} else if (action.equals("browse")) {
			if (mPreferences.getBoolean("autosave", true)) {
				Loj.d(TAG, "URL_ACTION_BROWSE");
			}
		} else if (action.equals("play")) {
			if (mPreferences.getBoolean("autosave", true)) {
			}
			// Playback starts at index 0 of the ids the task returned.
			PlaybackLauncher.launch(getActivity(), databaseIds, 0);
		}
    }
	//-----------------------------------------------------------------------------------------------------
    public	void	showUrlNotOpenedToast() {
		Toast.makeText(getActivity(),
				AppResources.StringIds.url_not_opened_message,
				Toast.LENGTH_SHORT).show();		
    }
}
