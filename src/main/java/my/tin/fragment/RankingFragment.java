/*
 * Lists stations from the sta_ranking table, and fetches them first when the table is empty.
 */
package my.tin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import my.radio.database.DBManager;
import my.tin.activity.HomePageActivity;
import my.tin.service.RankingService;

public class RankingFragment extends BaseRadioFragment {



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(  inflater, container, savedInstanceState);
    }
    @Override
    public void loadData(){
        stations = DBManager.readStations(getActivity(), "sta_ranking");

        // An empty table starts RankingService with the home activity's receiver instead of
        // drawing the list. The host activity must be a HomePageActivity, or the cast throws.
        if( stations.station_ar.size() == 0 ) {
            Intent msgIntent = new Intent(getActivity(), RankingService.class);
            msgIntent.putExtra("receiver", ((HomePageActivity) getActivity()).receiverForSearch2);
            getActivity().startService(msgIntent);
        }
        else {
            updateUiRadioList();
        }

    }
}
