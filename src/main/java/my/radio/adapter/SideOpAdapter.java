/*
 * Shows a side menu of plain strings, one label per row, with a holder kept in each row's tag. The
 * constructor reads a cache-lock preference once and treats any exception from that read as
 * locked. isLocked then stays fixed for the adapter's life. In getView, row 0 hides its label only
 * when the row was just inflated and contains the outline layout.
 */
package my.radio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.dbgutil.Loj;

import com.velvanor.android.homeiconad.HomeIconAdView;
import my.util.PreferenceUtil;

import unnamed.AppResources;

public class SideOpAdapter extends ArrayAdapter<String> {

	private static final String TAG = "SideOpAdapter";

	private static final boolean FEATURE_SIDE_MENS_ICON = false;

	private Context mContext;
	private String[] mRowItems;

	private HomeIconAdView adView;
	/**
	 * Starts false and becomes true when the preference reports a lock or reading it throws.
	 */
	private boolean isLocked = false;

	public SideOpAdapter(Context context, String[] items) {
		super(context, AppResources.LayoutRes.list_item_side, items);
		this.mContext = context;
		this.mRowItems = items;

		// A failure while reading the preference is handled the same way as a lock.
		try {
			if (PreferenceUtil.isCacheLocked(mContext)) {
				Loj.d(TAG, "Hide MEN AD because isLocked");
				isLocked = true;
			}
		} catch (Exception e) {
			Loj.d(TAG, "Hide MEN AD because " + e.toString());
			isLocked = true;
		}

		if (!isLocked) {
		}
	}

	/* private view holder class */
	private class ViewHolder {
		TextView opName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Set only when a row is freshly inflated and stays null for reused rows, so the position
		// 0 check below acts only on a newly created row.
		LinearLayout menLayout = null;

		if (convertView == null) {
			convertView = mInflater.inflate(AppResources.LayoutRes.list_item_side, null);
			holder = new ViewHolder();

			holder.opName = (TextView) convertView.findViewById(AppResources.IdRes.sideOpText);

			menLayout = (LinearLayout) convertView.findViewById(AppResources.IdRes.sideOpOutline);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		// Rows come from the array, so the position must be below its length.
		String row_pos = mRowItems[position];

		holder.opName.setText(row_pos);
		holder.opName.setVisibility(View.VISIBLE);

		if (position == 0) {
			if (menLayout != null) {
				// Hidden for the outline slot only; a view recycled for another position shows its
				// label again above.
				holder.opName.setVisibility(View.GONE);

				if (!isLocked) {
				}

			}
		}

		return convertView;
	}

	/**
	 * Returns the array reference the adapter was built with, not a copy.
	 */
	public String[] getItems() {
		return mRowItems;
	}
}
