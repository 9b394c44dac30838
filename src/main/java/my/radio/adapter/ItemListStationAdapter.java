/*
 * Feeds a list view with station rows from a list of StationItemDetails, with the same labels,
 * null handling and logo fallback as the favorites list. It differs in two ways. First, the row
 * count is a snapshot taken in notifyDataSetChanged rather than read live, so callers must notify
 * after each change to the list. Second, an optional operation button in each row forwards clicks
 * to the list as an item click with a fixed id. Child views are cached in a ViewHolder stored as
 * the view's tag.
 */
package my.radio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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

public class ItemListStationAdapter extends BaseAdapter {

    static final String TAG = "ItemListStationAdapter";
    private LayoutInflater l_Inflater;
    /**
     * The rows of this adapter (each list keeps its own).
     */
    private ArrayList<StationItemDetails> itemDetailsArrayList;
    /**
     * The count starts at 0. Example: an adapter built over 5 stations shows no rows until the
     * first notifyDataSetChanged, and shows 5 after it.
     */
    private int count = 0;
    private ImageLoadingListener animateFirstListener = new RadioKeywResultFragment.AnimateFirstDisplayListener();

    public ItemListStationAdapter(Context context, ArrayList<StationItemDetails> results) {
        Loj.d(TAG, "Constructor");
        // The list is kept by reference, but getCount sees changes to it only through the
        // snapshot.
        itemDetailsArrayList = results;
        // Fetching the inflater from the system service gives the same inflater as
        // LayoutInflater.from.
        l_Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // the count follows the list only after notifyDataSetChanged()
    public int getCount() {
        return count;
    }

    @Override
    public void notifyDataSetChanged() {
        // The count is taken before the parent call, so the list's observers already read the
        // new count.
        count = itemDetailsArrayList.size();
        super.notifyDataSetChanged();
    }


    public Object getItem(int position) {
        // getItem reads the live list, so if the list shrinks before a notify, a position below
        // the old count can throw.
        return itemDetailsArrayList.get(position);
    }

    public long getItemId(int position) {
        // The id is the position itself.
        return position;
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;

        // Only a null convertView needs inflating, a new holder and a click listener; a recycled
        // view reuses all three.
        if (convertView == null) {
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
            Button BtnOperation = (Button) convertView.findViewById(AppResources.IdRes.uni_station_op_button);

            if (BtnOperation != null) {
                // The listener is set once per inflated row, so it asks the list for the row's
                // position at click time; a recycled view shows another position.
                BtnOperation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getPositionForView returns INVALID_POSITION when the clicked view is no
                        // longer in the list. The cast assumes the parent this row was first
                        // inflated for is a ListView.
                        int pos = ((ListView) parent).getPositionForView(view);
                        Loj.d(TAG, "on List View button click pos=" + pos);
                        // the fixed item id tells the list that the operation button was clicked
                        ((ListView) parent).performItemClick(view, pos, 390578498L);
                    }
                });
            } else {
                Loj.d(TAG, "ERROR: List View button not found");
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Like getItem, this reads the live list, so it relies on the count snapshot not running
        // ahead of it.
        StationItemDetails item = itemDetailsArrayList.get(position);
        Loj.d(TAG, "itemName " + item.getName());
        holder.txt_itemId.setText(item.getId());
        holder.txt_itemName.setText(item.getName());
        String tmp = item.getCt();
        holder.txt_itemCt.setText(tmp);
        tmp = item.getLc();
        if (tmp == null) {
            tmp = "";
        }
        // Example: lc "128" shows "LC:128 ", and null shows "LC: ".
        holder.txt_itemLc.setText("LC:" + tmp + " ");

        tmp = item.getBr();
        if (tmp == null) {
            tmp = "";
        }

        holder.txt_itemBr.setText("BR:" + tmp + " ");
        tmp = item.getMt();
        if (tmp == null) {
            tmp = "";
        }

        holder.txt_itemMt.setText("MT:" + tmp + " ");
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
        DisplayImageOptions imageOptions = ConstAndStatics.buildUniversalimageloaderOptions();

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
