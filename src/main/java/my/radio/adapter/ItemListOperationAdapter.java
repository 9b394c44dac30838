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
import my.radio.struct.OperationItemDetail;

import unnamed.AppResources;

public class ItemListOperationAdapter extends BaseAdapter {

    static final String ICON_BASE_URL = "assets://icon/";
    static final String TAG = "ItemListOperationAdapter";
    private LayoutInflater l_Inflater;
    /**
     * The rows of this adapter (each list keeps its own).
     */
    private ArrayList<OperationItemDetail> itemDetailsArrayList;
    private ImageLoadingListener animateFirstListener = new RadioKeywResultFragment.AnimateFirstDisplayListener();

    public ItemListOperationAdapter(Context context, ArrayList<OperationItemDetail> results) {
        Loj.d(TAG, "Constructor");
        // The list is kept by reference, so changes the caller makes to it show up in getCount and
        // getView.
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
        // The id is the position itself.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a null convertView needs inflating and a new holder; a recycled view gets its
        // holder back from the tag.
        if (convertView == null) {
            convertView = l_Inflater.inflate(AppResources.LayoutRes.item_operation_view, null);
            holder = new ViewHolder();
            holder.txt_itemName = (TextView) convertView.findViewById(AppResources.IdRes.opName);
            holder.img_itemLogo = (ImageView) convertView.findViewById(AppResources.IdRes.opLogo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OperationItemDetail item = itemDetailsArrayList.get(position);
        Loj.d(TAG, "itemName " + item.getName());
        holder.txt_itemName.setText(item.getName());
        String imageUrl = ICON_BASE_URL + item.getLogo();
        Loj.d(TAG, "imageUrl " + imageUrl);

        if (imageUrl.length() == 0) {
            imageUrl = ConstAndStatics.NO_IMAGE_URL;
        }
        Loj.d(TAG, "imageUrl " + imageUrl);
        DisplayImageOptions imageOptions = ConstAndStatics.buildUniversalimageloaderOptions();

        // The icon loads asynchronously into the holder's ImageView after the row is returned.
        ImageLoader.getInstance().displayImage(imageUrl, holder.img_itemLogo, imageOptions, animateFirstListener);
        return convertView;
    }

    /**
     * Caches the two child views of one inflated row.
     */
    static class ViewHolder {
        TextView  txt_itemName;
        ImageView img_itemLogo;
    }

}
