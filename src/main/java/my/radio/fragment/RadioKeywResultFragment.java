/*
 * Shows the stations stored in the 'sta_keyword' table and lets the user act on one through a
 * popup dialog. loadData runs on every resume and rebuilds the list. A tap records the station id
 * in radio_id_in_popup and opens StationDialogV4Fragment, and onActivityResult handles the choice.
 * A 'pos' result plays the station: processStation stores its stream in StreamDatabase and the
 * play history, then processUri starts a DetermineActionTask whose callback,
 * onMusicRetrieverPrepared, launches playback. A 'neg' result saves the station as a favorite
 * instead.
 */
package my.radio.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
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
import my.radio.shoutcast.Station;
import my.radio.shoutcast.Stations;
import my.radio.shoutcast.Util;
import my.radio.struct.ConstAndStatics;
import my.radio.struct.StationItemDetails;
import my.ui.ToastBuilder;

import net.ralronia.ffmpg.radio.activity.RadioKeywActivity;
import net.ralronia.ffmpg.radio.bean.UriBean;

import unnamed.AppResources;
import unnamed.DetermineActionTask;
import unnamed.PlaybackLauncher;
import unnamed.StreamDatabase;
import unnamed.UriBeanFinder;

public class RadioKeywResultFragment extends Fragment implements DetermineActionTask.DetermineActionListener {

    public final static int INDEX = 0;
    static final String TAG = RadioKeywResultFragment.class.getSimpleName();
    /**
     * Replaced by loadData on each resume; clicks and dialog results look up ids in whichever set
     * was loaded last.
     */
    public Stations stations = null;
    private SharedPreferences mPreferences = null;
    private DetermineActionTask mDetermineActionTask;
    ListView mListView;
    View v = null;
    /**
     * Carries the tapped station's id from the click to onActivityResult, which reads only the
     * 'op' extra from its intent.
     */
    private String radio_id_in_popup;
    public String[] imageUrls = ConstAndStatics.IMAGES;

    public RadioKeywResultFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Loj.d(TAG, "onCreateView");
        v = inflater.inflate(
                AppResources.LayoutRes.fragment_radio_keyw_result, container, false);
        mListView = (ListView)v.findViewById(AppResources.ViewIds.listV_main);

        return v;
    }

    /**
     * Turns stations into list rows and installs a new FavoriteAdapter and click listener on every
     * call; it returns 0 in all cases. It needs mListView, so it can only run after onCreateView.
     */
    public int readRadioList () {
        Loj.d(TAG, "readRadioList");
        ArrayList<StationItemDetails> list = Util.makeStationItemDetails(stations);
        FavoriteAdapter adapter = new FavoriteAdapter(getActivity(), list);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The cast relies on FavoriteAdapter returning the StationItemDetails rows it was
                // built with.
                StationItemDetails  stItemDet = (StationItemDetails)mListView.getItemAtPosition(position);

                String radio_id = stItemDet.getId();
                Loj.d(TAG, "Click id " + radio_id);

                radio_id_in_popup = radio_id;
                showPopup(view, stItemDet);

            }
        });
        return 0;
    }


    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onMusicRetrieverPrepared reads mPreferences, so it must be set before a task started
        // from this view completes.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public void onResume() {

        super.onResume();
        // Reloading here makes the list show the table's current contents each time the fragment
        // comes back.
        loadData();
        Loj.d(TAG, "onResume");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Loj.d(TAG, "onDestroy");
    }

    /**
     * Finds radio_id in stations and does nothing if no station matches. faverate chooses the
     * favorite action: null leaves favorites alone, an empty string deletes the station from
     * 'sta_favorite', and any other value writes it there. With bPlayIt true, the station's stream
     * URI is found or created in StreamDatabase, the station is written to 'sta_history', and
     * processUri starts playback. Example: the 'neg' branch passes ("1", false), which only writes
     * the favorite.
     */
    private void processStation(Stations stations, String radio_id, String faverate, Boolean bPlayIt) {
        Loj.d(TAG, "processStation radioId=" + radio_id + " favorite="+ faverate +" bPlayIt="+bPlayIt);
        RadioKeywActivity radioKeywActivity = (RadioKeywActivity)getActivity();
        Station station = Util.seekStation(stations, radio_id);
        if (station != null) {
            if (faverate != null) {
                if (!faverate.equals("")) {
                    DBManager.writeStation(getActivity(),"sta_favorite", "shoutcast", "", station);
                } else {
                    DBManager.deleteStation(getActivity(), "sta_favorite", station.id);
                }
            }
            if (bPlayIt) {
                StreamDatabase favorites = new  StreamDatabase(radioKeywActivity.getBaseContext());
                UriBean uriBean = UriBeanFinder.find(favorites, Util.makeUri(station.url));
                if (uriBean == null) {
                    uriBean = Util.createUriBean(station);
                    favorites.saveUri(uriBean);
                    Loj.d(TAG, "streamdb saved: " + uriBean.getUri().toString());

                } else {
                    Util.updateUriBean(uriBean, station);
                }
                // The stream database is closed once the bean is saved or updated; the steps after
                // this use only the bean.
                favorites.close();
                DBManager.writeStation(getActivity(),"sta_history", "shoutcast", "", station);
                processUri(uriBean);
            }
        }
    }

    private boolean processUri(UriBean uriBean) {
        Loj.d(TAG, "(Play Radio) processUri " + uriBean.getUri().toString());

        // Stores this activity's class name under 'who_call_player' in 'MyScreenPrefs' before
        // playback starts; apply writes asynchronously.
        SharedPreferences prefs = getActivity().getSharedPreferences("MyScreenPrefs", 0);
        SharedPreferences.Editor ed = prefs.edit();

        ed.putString("who_call_player", RadioKeywActivity.class.getName());

        ed.apply();


        // The task reports back to onMusicRetrieverPrepared on this fragment; processUri returns
        // true in every case.
        mDetermineActionTask = new DetermineActionTask(getActivity(), uriBean, RadioKeywResultFragment.this);
        mDetermineActionTask.execute();
        return true;
    }


    @Override
    public void onMusicRetrieverPrepared(String action, UriBean uriBean, long[] list) {
        Loj.d(TAG, "onMusicRetrieverPrepared");
        RadioKeywActivity radioKeywActivity = (RadioKeywActivity)getActivity();
        // The activity may already be gone when the task finishes; then there is nothing to show
        // or launch.
        if (radioKeywActivity != null) {
            radioKeywActivity.hideLoading();

        } else {
            return;
        }

        // Only 'play' launches playback, starting at index 0 of the returned list; 'undetermined'
        // shows a toast, and 'browse' at most logs.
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

            PlaybackLauncher.launch(getActivity(), list, 0);

        }
    }


    @SuppressLint("NewApi")
    private void showPopup(View anchor, StationItemDetails tag) {

        int requestCode = 20150123;
        Loj.d(TAG, "showPopup support.v4");

        // The dialog is added with container id 0 and tag 'PopupDialog'; commitAllowingStateLoss
        // lets the commit go ahead even after state has been saved.
        FragmentManager fragmentManager = ((RadioKeywActivity)getActivity()).getSupportFragmentManager();

        if (fragmentManager != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Create and show the dialog.
            int unique_id = 0;
            Fragment stationDialog = StationDialogV4Fragment.newInstance(this, requestCode,unique_id,((RadioKeywActivity)getActivity()).findPreplayAd());

            ft.add(unique_id, stationDialog, "PopupDialog");
            ft.commitAllowingStateLoss();

        }


    }


    @Override
    public void  onActivityResult (int requestCode, int resultCode, Intent data) {
        Loj.d(TAG, "onActivityResult requestCode=" + requestCode);
        // 'pos' plays the station chosen in the popup, and 'neg' saves it as a favorite and shows
        // a confirmation toast; any other op does nothing.
        String op = data.getStringExtra("op");
        Loj.d(TAG, "op="+op);
        if (op.equals("pos")) {
            processStation(stations, radio_id_in_popup, null, true);
        } else if (op.equals("neg")) {
            Loj.d(TAG, "radio_id " + radio_id_in_popup);
            processStation(stations, radio_id_in_popup, "1", false);

            new ToastBuilder(getActivity())
                    .makeSuccessToast(getString(AppResources.StringIds.added_to_faverate), Toast.LENGTH_SHORT).show();
        }


    }

    private void showUrlNotOpenedToast() {
        android.widget.Toast.makeText(getActivity(),
                AppResources.StringIds.url_not_opened_message,
                android.widget.Toast.LENGTH_SHORT).show();
    }


    public void loadData() {
        // Reads the 'sta_keyword' table into stations and then rebuilds the list from it.
        stations = DBManager.readStations(getActivity(), "sta_keyword");
        readRadioList();
    }

    /**
     * Fades an image in over 500 ms only the first time its URI finishes loading. displayedImages
     * is static and synchronized, so every listener and thread shares it, and this code never
     * clears it.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
            if (loadedBitmap != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

}
