/*
 * Shows the stations stored in the sta_history table as a list and lets the user act on them.
 * loadData reads the table and updateUiRadioList binds it to the list. Tapping a row records its
 * station id in radio_id_in_popup and opens a history-mode StationDialogV4Fragment, and
 * onActivityResult applies a "pos" or "neg" result to that id. The adapter's onClick opens a popup
 * menu whose delete item removes the row after a confirmation. onMusicRetrieverPrepared stops
 * current playback and then either reports an unopened URL or launches playback.
 */
package my.tin.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import common.dbgutil.Loj;

import java.util.ArrayList;

import my.radio.adapter.PlayHistoryAdapter;
import my.radio.database.DBManager;
import my.radio.dialog.StationDialogV4Fragment;
import my.radio.shoutcast.Station;
import my.radio.shoutcast.Stations;
import my.radio.shoutcast.Util;
import my.radio.struct.StationItemDetails;
import my.ui.ToastBuilder;

import net.ralronia.ffmpg.radio.bean.UriBean;

import unnamed.AppResources;
import unnamed.MusicRetrieverListener;
import unnamed.PlaybackLauncher;

public class PlayHistoryFragment extends BaseRadioFragment  implements MusicRetrieverListener {

    public static final String TAG = PlayHistoryFragment.class.getSimpleName();

    /**
     * Kept so the click listener, the menu delete and onActivityResult can find a row by id. It is
     * null until loadData runs, and showPopupMenu checks for that.
     */
    public Stations stations = null;
    /**
     * Id of the station the user last tapped or opened a menu on. The dialog result and the delete
     * action both act on this id, so a later tap replaces the target.
     */
    private String radio_id_in_popup;
    /**
     * Set in onViewCreated. onMusicRetrieverPrepared reads the autosave flag from it, so that
     * callback must not arrive before the view is created.
     */
    private SharedPreferences mPreferences = null;

    public PlayHistoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Loj.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(  inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void loadData(){
        // Re-reads the whole history table on every call, so it also serves to refresh the list
        // after a delete or a "neg" result.
        stations = DBManager.readStations(getActivity(), "sta_history");
        updateUiRadioList();
    }
    @Override
    public int updateUiRadioList(){
        Loj.d(TAG, "readRadioList");
        ArrayList<StationItemDetails> data = Util.makeStationItemDetails(stations);

        mBodyView.findViewById(android.R.id.list);

        // A new adapter is built on every refresh, replacing the previous one together with its
        // data.
        PlayHistoryAdapter adapter = new PlayHistoryAdapter(getActivity(), data, this);

        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            synchronized public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter holds StationItemDetails built by makeStationItemDetails above, so
                // this cast matches the bound data.
                StationItemDetails stationitem=(StationItemDetails) parent.getItemAtPosition(position);
                String radio_id = stationitem.getId();
                Loj.d(TAG, "Click id "+radio_id);
                // Stored before the dialog is shown because onActivityResult has only this field
                // to tell which station the choice applies to.
                radio_id_in_popup = radio_id;
                showPopup(mBodyView, stationitem);
            }
        });
        return 0;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Loj.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Loj.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onMusicRetrieverPrepared(String uriType, UriBean uriBean, long[] list) {

        Loj.d(TAG, "onMusicRetrieverPrepared");
        // Playback is stopped only when the fragment holds an activity reference; the uri type is
        // handled either way.
        if ( mActivity != null) {
            mActivity.doStop();
        }

        // uriType must be non-null here. Any value other than the three handled ones does nothing
        // after the stop.
        if( uriType.equals("undetermined")) {
            showUrlNotOpenedToast();
        }
        else if (uriType.equals("browse")) {

            if( mPreferences.getBoolean("autosave", true) ) {
            }
        }
        else if( uriType.equals("play")) {

            if( mPreferences.getBoolean("autosave", true) ) {
            }
            // Starts playback of the prepared id list from its first entry, index 0.
            PlaybackLauncher.launch(getActivity(), list, 0);
        }
    }    

    private void showPopup(View view, StationItemDetails stationitem) {
        Loj.d(TAG, "showPopupDialog");
        int dialog_id = StationDialogV4Fragment.MODE_HISTORY;

        FragmentManager fm = getFragmentManager();
        // getFragmentManager returns null while the fragment is not attached, and in that case no
        // dialog is shown.
        if( fm != null ) {
            FragmentTransaction ft = fm.beginTransaction();
            // Unlike onMusicRetrieverPrepared, this dereferences mActivity without a check, so it
            // assumes the fragment is attached.
            StationDialogV4Fragment f = StationDialogV4Fragment.newInstance(this, 20150123, dialog_id, mActivity.findPreplayAd() );

            // Container id 0 adds the dialog fragment without placing it in any view; the
            // "PopupDialog" tag identifies it in the manager.
            ft.add(0, f, "PopupDialog");
            // Allowing state loss lets the commit go through even after the activity has saved its
            // state, at the cost that the dialog may not be restored.
            ft.commitAllowingStateLoss();
        }
    }
    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent intent) {
        Loj.d(TAG, "onActivityResult requestCode=" + requestCode );

        // The intent must be non-null and carry an "op" extra; any other op value is ignored.
        String op = intent.getStringExtra("op");
        Loj.d(TAG, "op=" + op);

        if ( op.equals( "pos" ) ) {
            // A "pos" choice passes no extra value and true to processStation, and it does not
            // reload the list.
            processStation( stations, radio_id_in_popup, null, true );
        }
        else if ( op.equals( "neg" ) ) {

            Loj.d(TAG, "radio_id " + radio_id_in_popup);
            // A "neg" choice passes "1" and false, then reloads from the table so the list
            // reflects the change before the success toast appears.
            processStation( stations, radio_id_in_popup, "1", false );
            loadData();
            ToastBuilder toast = new ToastBuilder( getActivity() );
            toast.makeSuccessToast(getString(AppResources.Strings.added_to_faverate), Toast.LENGTH_SHORT).show();
        }
    }

    protected void showPopupMenu(View view, UriBean uriBean ) {
        Loj.d(TAG, "showPopup");

        // Nothing is shown before loadData has filled stations, or when the row has no UriBean.
        if( stations == null || uriBean == null  )
            return;

        radio_id_in_popup = uriBean.getStationId();
        PopupMenu popup = new PopupMenu(getActivity(), view);
        Menu menu = popup.getMenu();
        MenuInflater menuInflater = popup.getMenuInflater();

        int id = AppResources.MenuIds.uri_list_uri_actions;

        menuInflater.inflate(id, menu);

        // The shared uri action menu is trimmed to the items this list supports, leaving delete as
        // the item the listener below acts on.
        menu.removeItem( AppResources.Ids.menu_autostart_on_bluetooth );
        menu.removeItem( AppResources.Ids.menu_item_edit );
        menu.removeItem( AppResources.Ids.menu_item_share );

        popup.setOnMenuItemClickListener( mPopupMenuOnMenuItemClickListener );

        popup.show();
    }
    private PopupMenu.OnMenuItemClickListener mPopupMenuOnMenuItemClickListener
                        = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            Loj.d(TAG, "onMenuItemClick " + menuItem.getItemId() );
            int itemId = menuItem.getItemId();
            if (itemId == AppResources.Ids.menu_item_delete) {
                    // Looks the station up by the stored id. If it is no longer in the loaded
                    // list, no dialog appears, but the click still counts as handled.
                    Station station  = Util.seekStation(stations, radio_id_in_popup);
                    if( station != null ) {
                        AlertDialog alertDialog = new AlertDialog.Builder( getActivity() )
                            .setMessage(getString(AppResources.Strings.url_delete_confirmation_msg, station.name ))
                            .setPositiveButton(AppResources.Strings.confirm_label,
                              new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                  // Deletes by the looked-up station's id from the same
                                  // sta_history table that loadData reads, then reloads so the row
                                  // disappears.
                                  DBManager.deleteStation(getActivity(), "sta_history", station.id);
                                  loadData();

                                }
                              })
                            .setNegativeButton( AppResources.Strings.cancel_label, null).create();
                        alertDialog.show();
                    }
                    return true;
            } else if (itemId == AppResources.Ids.menu_item_share) {

                    return false;
            }
            // Returning false leaves every other item unhandled here.
            return false;
        }
    };

    @Override
    public void onClick(View v, UriBean uriBean) {

        Loj.d(TAG, "onClick UriBean = " + uriBean);
        showPopupMenu(v, uriBean);

    }

}
