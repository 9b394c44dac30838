/*
 * A genre list that leaves loading its data to the host activity and, in gene_pri mode, opens the
 * primary-genre popup when a row is clicked.
 */
package my.tin.fragment;

import android.view.View;
import android.widget.AdapterView;

import my.radio.adapter.ItemListGenreAdapter;
import my.radio.shoutcast.Genre;

public class MusicGenreFragment extends BaseGenreFragment {

	@Override
	public void loadData() {
		mActivity.ui_cmd_BeginCategoryStation(false, true, true);
	}
	
	/**
	 * Requires an ItemListGenreAdapter to be set already. The clicked row index is also used on
	 * genre_ar, so the adapter rows and genre_ar must be in the same order.
	 */
	@Override
	public void setListOnClick()
	{
		((ItemListGenreAdapter) mListView.getAdapter()).notifyDataSetChanged();
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long rowId) {
				if (genre_ar != null) {
					Genre genre = genre_ar.get(index);
					if (mode.equals("gene_pri")) {
						showPriPopup(view, false, genre.id, genre.name);
					}
				}
			}
		});
	}	
}
