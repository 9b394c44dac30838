/*
 * Shows the stations stored in the sta_favorite table as a list and lets the user act on one
 * through a popup dialog. Each onResume calls loadData, which reads the table into stations and
 * rebuilds the adapter in updateUiRadioList. A row click records the station id in
 * radio_id_in_popup and opens StationDialogV4Fragment. The dialog's result arrives in
 * onActivityResult, which uses that stored id to keep or remove the station.
 * onMusicRetrieverPrepared reacts to a resolved stream: it stops current playback, then shows a
 * toast, logs or starts playback depending on the action string.
 */
package my.tin.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import common.dbgutil.Loj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import my.radio.adapter.FavoriteAdapter;
import my.radio.database.DBManager;
import my.radio.dialog.StationDialogV4Fragment;
import my.radio.shoutcast.Stations;
import my.radio.shoutcast.Util;
import my.radio.struct.StationItemDetails;
import my.tin.activity.HomePageActivity;
import my.ui.ToastBuilder;

import net.ralronia.ffmpg.radio.bean.UriBean;

import unnamed.AppResources;
import unnamed.DetermineActionTask;
import unnamed.PlaybackLauncher;

public class BookmarkFragment extends BaseRadioFragment {

    static final String TAG = BookmarkFragment.class.getSimpleName();

    public Stations stations = null;

	private SharedPreferences mPreferences = null;
	/**
	 * Id of the station last clicked. onActivityResult reads only the op extra and takes the
	 * station id from here, so a row click must set it before the dialog result arrives.
	 */
	private String radio_id_in_popup;
	private DetermineActionTask mDetermineActionTask;
	
	/**
	 * Image-loader listener that fades an image in over 500 ms, but only the first time its URI
	 * completes loading. Later loads of the same URI appear without animation.
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the set of already-shown URIs is shared by every listener
		 * instance and across threads. Entries are only ever added, so a logo loaded twice in one
		 * process fades in only once.
		 */
		final static List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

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

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View result = super.onCreateView(inflater, container, savedInstanceState);
		// Registers this instance on the host activity so the activity can call back into it.
		mActivity.mBookmarkFragment = this;
		return result;
	}

	@Override
	public ListView getListView() {
		return (ListView) mBodyView.findViewById(AppResources.ViewIds.list_favo);
	}

	@Override
	public int getBodyViewID() {
		return AppResources.LayoutRes.fragment_favorite;
	}

	@Override
	public int updateUiRadioList() {
        Loj.d(TAG, "readRadioList");
		// A fresh adapter is built from stations on every call, so a change to the table shows
		// only after loadData rereads it.
		ArrayList<StationItemDetails> items = Util.makeStationItemDetails(stations);
		FavoriteAdapter adapter = new FavoriteAdapter(getActivity(), items);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				StationItemDetails stationItem = (StationItemDetails) parent.getItemAtPosition(position);
				String id = stationItem.getId();
				Loj.d(TAG, "Click id " + id);
				// Stored before the popup opens, because the dialog result handled in
				// onActivityResult does not carry the station id.
				radio_id_in_popup = id;

				showPopup(mBodyView, stationItem);
			}
		});
		return 0;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// mPreferences stays null until the view is created. The browse and play branches of
		// onMusicRetrieverPrepared read it.
		mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
	}


	@Override
	public void onResume() {
		Loj.d(TAG, "onResume");
		super.onResume();
		// Rereading on every resume picks up favorites added elsewhere, such as the favorite
		// button in LocalRadioFragment, which writes to sta_favorite.
		loadData();
	}

	@Override
	public void loadData() {
		stations = DBManager.readStations(getActivity(), "sta_favorite");
		updateUiRadioList();
	}

	@Override
	public void onMusicRetrieverPrepared(String action, UriBean uri,final long[] list) {

		Loj.d(TAG, "onMusicRetrieverPrepared");
		
		if (mActivity != null) {
			// Current playback is stopped before any action is handled, even in the undetermined
			// case that only shows a toast.
			mActivity.doStop();
		}

		if (action.equals("undetermined")) {

			Loj.d(TAG, "URL_ACTION_UNDETERMINED");
			showUrlNotOpenedToast();

		} else if (action.equals("browse")) {

			// The autosave preference defaults to true when it has never been set.
			boolean autosave = mPreferences.getBoolean("autosave", true);
			if (autosave) {
				Loj.d(TAG, "URL_ACTION_BROWSE");
			}
		} else if (action.equals("play")) {

			boolean autosave = mPreferences.getBoolean("autosave", true);

			if (autosave) {
			}

			// Playback starts at index 0 of the prepared list.
			PlaybackLauncher.launch(getActivity(), list, 0);
		}
	}
	
	@SuppressLint("NewApi")
	private void showPopup(View view, StationItemDetails stationItem) {

		Loj.d(TAG, "showPopup support.v4");
		

		FragmentManager fm = mActivity.getSupportFragmentManager();
		if (fm != null) {
			
			FragmentTransaction ft = fm.beginTransaction();

			// The dialog gets this fragment as its owner, the favorite mode and the pre-play ad
			// found by the activity. The cast requires the host to be HomePageActivity.
			StationDialogV4Fragment frag = StationDialogV4Fragment.newInstance(this, 20150123, StationDialogV4Fragment.MODE_FAVORITE, ((HomePageActivity) getActivity()).findPreplayAd());

			ft.add(0, frag, "PopupDialog");
			// commitAllowingStateLoss lets the dialog be added even after the activity has saved
			// its state. The cost is that the transaction is lost if that saved state is later
			// restored.
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
		Loj.d(TAG, "onActivityResult requestCode="+requestCode);

		// returnIntent and its op extra must be non-null. Only pos and neg are handled, and any
		// other value is ignored.
		String op = returnIntent.getStringExtra("op");
		Loj.d(TAG, "op="+op);
		if (op.equals("pos")) {
			// pos keeps the station by passing a null value and true to processStation.
			processStation(stations, radio_id_in_popup, null, true);
		}
		else if (op.equals("neg")) {

			Loj.d(TAG, "radio_id "+radio_id_in_popup);

 			processStation(stations, radio_id_in_popup, "", false);
			// After removal the list is reread from the table so the removed row disappears, and
			// then a success toast confirms it.
			loadData();
			new ToastBuilder(getActivity()).makeSuccessToast(getString(AppResources.StringIds.removed_faverate), Toast.LENGTH_SHORT).show();
		}
	}
}
