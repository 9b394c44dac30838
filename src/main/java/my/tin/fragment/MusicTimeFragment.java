/*
 * Shows the second-level time genres stored under gene_times_2nd and starts MusicTimeService to
 * fetch them when none are stored. loadData fixes mode to gene_times_2nd. With that mode, a row
 * click sets the shared State and asks the activity to read that genre's stations into sta_times.
 */
package my.tin.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import common.dbgutil.Loj;

import java.util.ArrayList;

import my.radio.adapter.ItemListGenreAdapter;
import my.radio.ctrl.State;
import my.radio.database.DBGenreManager;
import my.radio.shoutcast.Genre;
import my.tin.activity.HomePageActivity;
import my.tin.service.MusicTimeService;

public class MusicTimeFragment extends BaseGenreFragment {

	@Override
	public void loadData() {
		
		mode = "gene_times_2nd";
		genre_ar = DBGenreManager.readGenres(getActivity(), "gene_times_2nd");
		items = new ArrayList<Genre>();
		
		int n = genre_ar.size();
		// With no stored genres, the service is started with the activity's receiverForSearch2,
		// and this call leaves the list unchanged.
		if (n == 0) {
			Intent intent = new Intent(getActivity(), MusicTimeService.class);
			intent.putExtra("receiver", ((HomePageActivity) getActivity()).receiverForSearch2);
			getActivity().startService(intent);
		}
		else
		{
			// Genres are copied into items in stored order, so a clicked index also points at the
			// matching entry in genre_ar.
			for (int i = 0; i < n; i++) {
				Genre g = genre_ar.get(i);
				items.add(g);
			}
			Loj.d(TAG, "items.size " + items.size());
			ItemListGenreAdapter adapter = new ItemListGenreAdapter(getActivity(), items);
			mListView.setAdapter(adapter);
			setListOnClick();
		}
	}

	@Override
	public void setListOnClick() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long rowId) {
				if (genre_ar != null) {
					Genre genre = genre_ar.get(index);
					if (mode.equals("gene_pri")) {
						// haschildren is a string compared with "true". Both branches make the
						// same popup call with the resulting flag.
						Boolean haschildren = genre.haschildren.equals("true");
						if (haschildren)
							showPriPopup(view, haschildren, genre.id, genre.name);
						else
							showPriPopup(view, haschildren, genre.id, genre.name);
					} else {
						String state = State.get();
						Loj.d(TAG, "call readGenreStations " + genre.name+ " at state " + state);
						if (mode.equals("gene_times_2nd")) {
							 // State is set before the stations read starts. Each mode pairs a
							 // state with its table, for example gene_local_2nd with
							 // ST_LOCAL_RADIO_GET_STATIONS and sta_local.
							 State.set("ST_TIMES_GET_STATIONS");
							 mActivity.readGenreStations(genre.name, "sta_times", false);
						} else if (mode.equals("gene_local_2nd")) {
							 State.set("ST_LOCAL_RADIO_GET_STATIONS");
							 mActivity.readGenreStations(genre.name, "sta_local", false);
						}
						else if (mode.equals("gene_cate_2nd")) {
							 State.set("ST_CATE_GET_2ND_STATIONS");
							 mActivity.readGenreStations(genre.name, "sta_category", false);
						}
					}
				}
			}
		});
	}
}
