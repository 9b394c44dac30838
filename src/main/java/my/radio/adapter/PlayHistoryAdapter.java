/*
 * Binds station history entries to list rows. getView inflates a row once, keeps its child views
 * in a holder stored as the row's tag, and on each call refills the labels from the station at
 * that position, turning null fields into empty text. The logo is loaded through the shared image
 * loader, with a no-image URL as the fallback. The favourite icon shows only when the favourite
 * flag is "1". Tapping the overflow button passes the station's URI bean to the listener given to
 * the constructor.
 */
package my.radio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import common.dbgutil.Loj;

import java.util.ArrayList;
import java.util.List;

import my.radio.fragment.RadioKeywResultFragment;
import my.radio.struct.ConstAndStatics;
import my.radio.struct.StationItemDetails;

import unnamed.AppResources;
import unnamed.MusicRetrieverListener;

public class PlayHistoryAdapter extends ArrayAdapter<StationItemDetails> {

	static final String TAG = "PlayHistoryAdapter";

	private Context mContext;
	/**
	 * The same list handed to the superclass; getView reads rows from it directly by position, so
	 * the position must lie within its size.
	 */
	private List<StationItemDetails> mRowItems;
	/**
	 * May be null, in which case the overflow button does nothing when tapped.
	 */
	private MusicRetrieverListener mListener;

	/**
	 * One listener instance is shared by every logo load this adapter starts.
	 */
	private ImageLoadingListener animateFirstListener = new RadioKeywResultFragment.AnimateFirstDisplayListener();

	public PlayHistoryAdapter(Context context, ArrayList<StationItemDetails> items, MusicRetrieverListener lstn) {
		super(context, AppResources.LayoutRes.item_station_history, items);
		this.mContext = context;
		this.mRowItems = items;
		this.mListener = lstn;
	}

	/* private view holder class */
	private class ViewHolder {
		TextView txt_itemId;
		TextView txt_itemName;
		TextView txt_itemCt;
		TextView txt_itemLc;
		TextView txt_itemBr;
		TextView txt_itemMt;
		TextView txt_itemGenre;
		TextView txt_itemGenre2;

		TextView txt_itemLastConnect;

		ImageView img_itemLogo;
		ImageView overflowMenuButton;
		ImageView overflowIconFav;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A null convertView means there is no row to reuse, so the row is inflated and each child
		// view is looked up once. The holder is stored as the tag so that reused rows skip the
		// findViewById calls.
		if (convertView == null) {
			convertView = mInflater.inflate(AppResources.LayoutRes.item_station_history, null);
			holder = new ViewHolder();

			holder.txt_itemId = (TextView) convertView.findViewById(AppResources.IdRes.stationId);
			holder.txt_itemName = (TextView) convertView.findViewById(AppResources.IdRes.stationName);
			holder.txt_itemCt = (TextView) convertView.findViewById(AppResources.IdRes.stationCt);
			holder.txt_itemLc = (TextView) convertView.findViewById(AppResources.IdRes.stationLc);
			holder.txt_itemBr = (TextView) convertView.findViewById(AppResources.IdRes.stationBr);
			holder.txt_itemMt = (TextView) convertView.findViewById(AppResources.IdRes.stationMt);
			holder.txt_itemGenre = (TextView) convertView.findViewById(AppResources.IdRes.stationGenre);
			holder.txt_itemGenre2 = (TextView) convertView.findViewById(AppResources.IdRes.stationGenre2);

			holder.img_itemLogo = (ImageView) convertView.findViewById(AppResources.IdRes.stationLogo);

			holder.txt_itemLastConnect = (TextView) convertView.findViewById(AppResources.IdRes.lastConnect);

			holder.overflowMenuButton = (ImageView) convertView.findViewById(AppResources.IdRes.overflow_menu_button);
			holder.overflowIconFav = (ImageView) convertView.findViewById(AppResources.IdRes.overflow_icon_fav);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Read from the adapter's list by index, not through getItem.
		final StationItemDetails itemDetails = mRowItems.get(position);

		Loj.d(TAG, "itemName " + itemDetails.getName());

		// Each text field maps null to an empty string, so a reused row never keeps the previous
		// station's text in that field.
		String itemId = itemDetails.getId();
		if (itemId == null) {
			itemId = "";
		}
		holder.txt_itemId.setText(itemId);

		String itemName = itemDetails.getName();
		if (itemName == null) {
			itemName = "";
		}
		holder.txt_itemName.setText(itemName);

		String itemCt = itemDetails.getCt();
		if (itemCt == null) {
			itemCt = "";
		}
		holder.txt_itemCt.setText(itemCt);

		String itemLc = itemDetails.getLc();
		if (itemLc == null) {
			itemLc = "";
		}
		// Labelled fields keep their prefix even when the value is missing; a null bit rate, for
		// example, shows as "BR: ".
		holder.txt_itemLc.setText("LC:" + itemLc + " ");

		String itemBr = itemDetails.getBr();
		if (itemBr == null) {
			itemBr = "";
		}
		holder.txt_itemBr.setText("BR:" + itemBr + " ");

		String itemMt = itemDetails.getMt();
		if (itemMt == null) {
			itemMt = "";
		}
		holder.txt_itemMt.setText("MT:" + itemMt + " ");

		String itemGenre = itemDetails.getGenre();
		if (itemGenre == null) {
			itemGenre = "";
		}
		holder.txt_itemGenre.setText("GEN:" + itemGenre + " ");

		String itemGenre2 = itemDetails.getGenre2();
		if (itemGenre2 == null) {
			itemGenre2 = "";
		}
		holder.txt_itemGenre2.setText("GEN2:" + itemGenre2);

		String imageUrl;
		imageUrl = itemDetails.getLogo();
		// Null and empty logo values both fall back to NO_IMAGE_URL, so the loader is given a URL
		// in every case and replaces the image left over in a reused row.
		if (imageUrl == null) {
			imageUrl = ConstAndStatics.NO_IMAGE_URL;
		} else if (imageUrl.length() == 0) {
			imageUrl = ConstAndStatics.NO_IMAGE_URL;
		}
		Loj.d(TAG, "imageUrl " + imageUrl);

		// The options are built again on every bind rather than cached.
		DisplayImageOptions options = ConstAndStatics.buildUniversalimageloaderOptions();
		ImageLoader.getInstance().displayImage(imageUrl, holder.img_itemLogo, options, animateFirstListener);

		// SET FAV ICON
		String favorite = itemDetails.getFavorite();
		// Cleared first, so a recycled row that showed a favourite shows no icon for another
		// station.
		holder.overflowIconFav.setImageDrawable(null);
		// Only the exact string "1" counts as a favourite; null or any other value leaves the icon
		// cleared.
		if (favorite != null) {
			if (favorite.equals("1")) {
				holder.overflowIconFav.setImageResource(AppResources.DrawableRes.ic_fav_on);
			}
		}

		final long now = System.currentTimeMillis() / 1000;

		// Set the overflow button.
		if (holder.overflowMenuButton != null) {
			// The listener is attached again on every bind and captures this row's itemDetails, so
			// a reused button reports the station it now shows.
			holder.overflowMenuButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onClick(v, itemDetails.getUri_bean());
					}
				}
			});
		}

		return convertView;
	}

}
