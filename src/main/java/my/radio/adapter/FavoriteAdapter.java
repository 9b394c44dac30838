/*
 * Feeds a list view with station rows from a list of StationItemDetails. getView inflates
 * item_station_view once per row view and keeps its child views in a ViewHolder stored as the
 * view's tag, so a recycled view skips the lookups. Each bind writes the item's fields into the
 * text views with short labels, turning null fields into empty text. It then asks Universal Image
 * Loader to show the logo, using NO_IMAGE_URL when the logo is missing.
 */
package my.radio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import common.dbgutil.Loj;

import java.util.ArrayList;

import my.radio.fragment.RadioKeywResultFragment;
import my.radio.struct.ConstAndStatics;
import my.radio.struct.StationItemDetails;

import unnamed.AppResources;

public class FavoriteAdapter extends BaseAdapter {

    static final String TAG = "FavoriteAdapter";
    private LayoutInflater l_Inflater;
    /**
     * The rows of this adapter (each list keeps its own).
     */
    private ArrayList<StationItemDetails> itemDetailsArrayList;
    /**
     * One listener instance serves every row of this adapter.
     */
    private ImageLoadingListener animateFirstListener = new RadioKeywResultFragment.AnimateFirstDisplayListener();

    public FavoriteAdapter(Context context, ArrayList<StationItemDetails> results) {
        Loj.d(TAG, "FavoriteAdapter Constructor");
        // The list is kept by reference, so later changes the caller makes to it show up in
        // getCount and getView.
        itemDetailsArrayList = results;
        l_Inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return itemDetailsArrayList.size();
    }

    public Object getItem(int position) {
        return itemDetailsArrayList.get(position);
    }

    public long getItemId(int position) {
        // The id is the position itself, so it does not follow an item when the list changes
        // order.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Android passes a previously inflated row as convertView when it can, and only a null
        // convertView needs inflating and a new holder.
        if (convertView == null) {
            // A null root means the layout's own root layout parameters are not applied from a
            // parent.
            convertView = l_Inflater.inflate(AppResources.LayoutRes.item_station_view, null);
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

            // The holder lives in the tag so the else branch can read the same child views back
            // without findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StationItemDetails item = itemDetailsArrayList.get(position);
        Loj.d(TAG, "itemName " + item.getName());
        // Id, name and ct are set as returned, with no null replacement.
        holder.txt_itemId.setText(item.getId());
        holder.txt_itemName.setText(item.getName());
        String tmp = item.getCt();
        holder.txt_itemCt.setText(tmp);
        String tmp2 = item.getLc();
        if (tmp2 == null) {
            tmp2 = "";
        }
        // Example: lc "128" shows "LC:128 ", and null shows "LC: ".
        holder.txt_itemLc.setText("LC:" + tmp2 + " ");

        tmp2 = item.getBr();
        if (tmp2 == null) {
            tmp2 = "";
        }

        holder.txt_itemBr.setText("BR:" + tmp2 + " ");
        tmp2 = item.getMt();
        if (tmp2 == null) {
            tmp2 = "";
        }

        holder.txt_itemMt.setText("MT:" + tmp2 + " ");
        String genre1 = item.getGenre();
        if (genre1 == null) {
            genre1 = "";
        }

        holder.txt_itemGenre.setText("GEN:" + genre1 + " ");

        String genre2 = item.getGenre2();
        if (genre2 == null) {
            genre2 = "";
        }
        // This label has no trailing space, unlike the four before it.
        holder.txt_itemGenre2.setText("GEN2:" + genre2);

        // Both a null and an empty logo fall back to the shared no-image URL.
        String imageUrl = item.getLogo();
        if (imageUrl == null) {
            imageUrl = ConstAndStatics.NO_IMAGE_URL;
        } else if (imageUrl.length() == 0) {
            imageUrl = ConstAndStatics.NO_IMAGE_URL;
        }
        Loj.d(TAG, "imageUrl " + imageUrl);
        // Display options are built again on every bind.
        DisplayImageOptions imageOptions = ConstAndStatics.buildUniversalimageloaderOptions();

        // The image is loaded asynchronously into the holder's ImageView, so the row is returned
        // before the logo appears.
        ImageLoader.getInstance().displayImage(imageUrl, holder.img_itemLogo, imageOptions, animateFirstListener);
        return convertView;
    }

    /**
     * Caches the nine child views of one inflated row; it is filled once at inflation and read on
     * every later bind.
     */
    static class ViewHolder {
        TextView  txt_itemId;
        TextView  txt_itemName;
        TextView  txt_itemCt;
        TextView  txt_itemLc;
        TextView  txt_itemBr;
        TextView  txt_itemMt;
        TextView  txt_itemGenre;
        TextView  txt_itemGenre2;
        ImageView img_itemLogo;
    }

}
