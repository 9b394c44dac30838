/*
 * Abstract station list screen. It turns the shared `stations` collection into list rows. Tapping
 * a row stores the row's id in `radio_id_in_popup` and opens a station dialog. The dialog's answer
 * comes back through `onActivityResult` as "op", "genre_id" and "genre_name" extras. These lead to
 * playing the station, adding it to favourites, or moving the activity to a genre listing.
 * Subclasses supply `loadData`, which the favourites path calls on the activity's bookmark
 * fragment.
 */
package my.tin.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import common.dbgutil.Loj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import my.radio.adapter.ItemListStationAdapter;
import my.radio.ctrl.State;
import my.radio.database.DBManager;
import my.radio.dialog.StationDialogV4Fragment;
import my.radio.shoutcast.Stations;
import my.radio.shoutcast.Util;
import my.radio.struct.StationItemDetails;
import my.tin.base.BaseFragment;
import my.ui.ToastBuilder;

import net.ralronia.ffmpg.radio.bean.UriBean;

import unnamed.AppResources;

public abstract class BaseRadioFragment extends BaseFragment {

	String	TAG = "BaseRadioFragment";
	StationDialogV4Fragment	newFragment;
	//-----------------------------------------------------------------------------------------------------
	public	int	updateUiRadioList() {
		// Rebuilds the adapter from `stations` on each call and always returns 0.
		ArrayList<StationItemDetails> mList = Util.makeStationItemDetails(stations);
    	ItemListStationAdapter mAdapter = new ItemListStationAdapter(getActivity(),mList);
    	mListView.setAdapter(mAdapter);
    	
    	mAdapter.notifyDataSetChanged();
    	
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 // The tapped row's details come from the list by position, and their id becomes
				 // the station id the dialog result refers to.
				 StationItemDetails mDetail=(StationItemDetails) mListView.getItemAtPosition(position);
				 String id_uniq=mDetail.getId();
				 if(id==390578498L){
					 // Both branches store the tapped id and open the popup with no selected bean.
					 radio_id_in_popup = id_uniq;
					 showPopup(view,null);
				 }else{
					 radio_id_in_popup = id_uniq;
					 showPopup(view,null);
				 }
			}
		});
    	
		return	0;
	}
	//---------------------------------------------------------------------------------------------------
	public	void	setListOnClick(){
	}
	//-----------------------------------------------------------------------------------------------------
    public void loadDbStations(boolean local,Stations mStation,String mode){
    	// With no attached activity nothing is loaded and `stations` stays as it was.
    	if(getActivity()==null){
    		
    	}else{
    		Loj.d(TAG,"loadDbStations isBackground = "	+ local	+
					 																" table = " + mode);
	    	// A null `mStation` means the table named by `mode` is read; otherwise the given
	    	// collection is used as is.
	    	if(mStation==null){
	    		stations = DBManager.readStations(getActivity(),mode);
	    	}else{
	    		stations = mStation;
	    	}
	    	updateUiRadioList();
    	}
    }
	//-----------------------------------------------------------------------------------------------------
    @SuppressLint("NewApi")
	public	void	showPopup(View v,UriBean	selectedItem) {
		Loj.d(TAG, "showPopup support.v4");
		// Uses the activity's support fragment manager; the dialog gets this fragment and the
		// activity's `findPreplayAd()` result.
		FragmentManager fm = mActivity.getSupportFragmentManager();
		if (fm != null) {
			final FragmentTransaction ft = fm.beginTransaction();
			// Create and show the dialog.
	        newFragment = StationDialogV4Fragment.newInstance(this, 
	        		20150123, 
	        		StationDialogV4Fragment.MODE_SEARCH, 
	        		mActivity.findPreplayAd());
	        ft.add(0, newFragment, "PopupDialog");
	        ft.commitAllowingStateLoss();
		}
    }
    
	/**
	 * Refills this screen's data; the favourites path calls it on the bookmark fragment so a new
	 * favourite shows up there.
	 */
	public abstract void loadData();
    //**********************************************************************************************************//
    public static class	AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * A separate static list from the one in `BaseGenreFragment`, so each class tracks its own
         * shown URIs.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
    //**********************************************************************************************************//
	 @Override
	 public	void	onDestroy() {
		 super.onDestroy();
	}
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Loj.d(TAG, "onActivityResult requestCode=" + requestCode);
		// The current state is read only so it can be logged.
		String state = State.get();
		String	op	=	data.getStringExtra("op");
		String genre_id=data.getStringExtra("genre_id");
		String genre_name=data.getStringExtra("genre_name");
		Loj.d(TAG,"op=" + op);
		// "pos" without a genre name plays the chosen station and leaves favourites alone (null
		// flag). With a genre name, it sets the state and has the activity read that genre's
		// stations into "sta_category".
		if	(op.equals("pos")) {
			if	(genre_name == null) {
				processStation(stations, radio_id_in_popup, null, true);
			}
			else {
				Loj.d(TAG,
						"call readGenreStations " + 
									genre_name + 
									" at state " + state);
				State.set("ST_CATE_GET_PRI_STATIONS");
				mActivity.readGenreStations(genre_name, "sta_category", false);
			}
		}
		else if	(op.equals("neg")) {
			// "neg" without a genre id adds the chosen station to favourites, reloads the bookmark
			// fragment and shows a success toast. With a genre id, it sets the state and switches
			// the activity to that genre's secondary category. Any other "op" value does nothing.
			if	(genre_id == null) {
				processStation(stations, radio_id_in_popup, "1", false);
				mActivity.mBookmarkFragment.loadData();
				new ToastBuilder(getActivity()).makeSuccessToast(getString(AppResources.StringIds.added_to_faverate), Toast.LENGTH_SHORT).show();
			}
			else {
				Loj.d(TAG,"radio_id " + radio_id_in_popup);
				Loj.d(TAG,
						"call execGenres2ndSearch: genre.id=" + 
									genre_id + 
									" at state " + state);
				State.set("ST_CATE_GET_2ND");
				mActivity.swToCategoryLoadGene2nd(
						genre_id, false, true);
			}
		}
	}
}
