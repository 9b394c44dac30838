/*
 * Shows URI beans in two-line rows, with the station nickname above the bean's URI text. getView
 * inflates a row once, keeps both text views in a holder stored as the row's tag, and refills them
 * from the bean at the given position. getItems returns the same list the adapter was built with.
 */
package my.radio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.ralronia.ffmpg.radio.bean.UriBean;

import unnamed.AppResources;

public class SearchAdapter extends ArrayAdapter<UriBean> {

	private Context mContext;
	private List<UriBean> mRowItems;

	public SearchAdapter(Context context, List<UriBean> items) {
		super(context, AppResources.LayoutRes.list_item_search, items);
		this.mContext = context;
		this.mRowItems = items;
	}

	/* private view holder class */
	private class ViewHolder {
		TextView nickname; // .....station display name
		TextView caption; // .....uriBean caption
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = mInflater.inflate(AppResources.LayoutRes.list_item_search, null);
			holder = new ViewHolder();

			// The row layout must contain the platform text1 and text2 ids; otherwise these
			// lookups return null and the setText calls below throw.
			holder.nickname = (TextView) convertView.findViewById(android.R.id.text1);
			holder.caption = (TextView) convertView.findViewById(android.R.id.text2);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UriBean row_pos = mRowItems.get(position);

		holder.nickname.setText(row_pos.getNickname());

		// No null check here, so a bean whose getUri() returns null makes toString throw.
		holder.caption.setText(row_pos.getUri().toString());

		return convertView;
	}

	/**
	 * Returns the list reference held by the adapter, not a copy.
	 */
	public List<UriBean> getItems() {
		return mRowItems;
	}
}
