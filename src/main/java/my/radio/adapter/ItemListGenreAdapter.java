package my.radio.adapter;

import android.content.Context;
import android.util.Log;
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
import my.radio.shoutcast.Genre;
import my.radio.struct.ConstAndStatics;

import unnamed.AppResources;

public class ItemListGenreAdapter extends BaseAdapter {

    static final String ICON_BASE_URL = "assets://icon/";
    static final String TAG = "ItemListGenreAdapter";
    private LayoutInflater l_Inflater;
    /**
     * The rows of this adapter (each list keeps its own).
     */
    private ArrayList<Genre> itemDetailsArrayList;
    /**
     * One listener instance serves every row of this adapter.
     */
    private ImageLoadingListener animateFirstListener = new RadioKeywResultFragment.AnimateFirstDisplayListener();

    public ItemListGenreAdapter(Context context, ArrayList<Genre> results) {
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
        // The id is the position itself, so it does not stay with an item when the list changes.
        return position;
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // A position past the end is only logged here; the bind below still runs and handles it.
        if (position < itemDetailsArrayList.size() ) {
            // is ok
        } else {
            Log.e(TAG, "ERROR: getView position = " + position  + " itemDetailsArrayList.size = " + itemDetailsArrayList.size());
        }

        // Only a null convertView needs inflating, a new holder and a click listener; a recycled
        // view reuses all three.
        if (convertView == null) {
            convertView = l_Inflater.inflate(AppResources.LayoutRes.item_genre_view, null);
            holder = new ViewHolder();
            holder.txt_itemId = (TextView) convertView.findViewById(AppResources.IdRes.genreId);
            holder.txt_itemName = (TextView) convertView.findViewById(AppResources.IdRes.genreName);
            holder.txt_itemParentId = (TextView) convertView.findViewById(AppResources.IdRes.genreParentId);
            holder.txt_itemCount = (TextView) convertView.findViewById(AppResources.IdRes.genreCount);
            holder.txt_itemHasChildren = (TextView) convertView.findViewById(AppResources.IdRes.genreHasChildren);
            holder.img_itemLogo = (ImageView) convertView.findViewById(AppResources.IdRes.genreLogo);
            // The button is looked up but not kept in the holder, because only the listener closes
            // over it.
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

        try {
            Genre item;
            // Example: with 3 genres and position 5, row 5 shows genre 0. With an empty list,
            // get(0) throws and the catch below leaves the row's previous contents in place.
            if (position < itemDetailsArrayList.size() ) {
               item = itemDetailsArrayList.get(position);
            } else {
               Log.e(TAG, "ERROR: I Have to show record of posion 0");
               item = itemDetailsArrayList.get(0);
            }

            String sstr;
            Loj.d(TAG, "itemName " + item.name);
            sstr = item.id;
            holder.txt_itemId.setText("id=" + sstr);
            holder.txt_itemName.setText(item.name);
            // The parent id is not null-guarded, so a null shows as "parentid=null ".
            sstr = item.parentid;

            holder.txt_itemParentId.setText("parentid=" + sstr + " ");
            sstr = item.count;
            // Count and the child flag turn null into empty text, so a null count shows "count= ".
            if (sstr == null) {
                sstr = "";
            }

            holder.txt_itemCount.setText("count=" + sstr + " ");

            sstr = item.haschildren;
            if (sstr == null) {
                sstr = "";
            }

            holder.txt_itemHasChildren.setText("aasChildren=" + sstr + " ");

            String imageUrl = "";
            String Icon = null;
            if (item.name.equalsIgnoreCase("00s")) {
                Icon = "music_00s.png";
            } else if (item.name.equalsIgnoreCase("30s")) {
                Icon = "music_30s.png";
            }  else if (item.name.equalsIgnoreCase("40s")) {
                Icon = "music_40s.png";
            } else if (item.name.equalsIgnoreCase("50s")) {
                Icon = "music_50s.png";
            } else if (item.name.equalsIgnoreCase("60s")) {
                Icon = "music_60s.png";
            } else if (item.name.equalsIgnoreCase("70s")) {
                Icon = "music_70s.png";
            } else if (item.name.equalsIgnoreCase("80s")) {
                Icon = "music_80s.png";
            } else if (item.name.equalsIgnoreCase("90s")) {
                Icon = "music_90s.png";
            } else if (item.name.equalsIgnoreCase("Alternative")) {
                Icon = "music_genre_alternative.png";
            } else if (item.name.equalsIgnoreCase("Blues")) {
                Icon = "music_genre_blues.png";
            } else if (item.name.equalsIgnoreCase("Classical")) {
                Icon = "music_genre_classical.png";
            } else if (item.name.equalsIgnoreCase("Country")) {
                Icon = "music_genre_country.png";
            } else if (item.name.equalsIgnoreCase("Decades")) {
                Icon = "music_genre_decades.png";
            } else if (item.name.equalsIgnoreCase("Easy Listening")) {
                Icon = "music_genre_easylistening.png";
            } else if (item.name.equalsIgnoreCase("Electronic")) {
                Icon = "music_genre_electronic.png";
            } else if (item.name.equalsIgnoreCase("Folk")) {
                Icon = "music_genre_folk.png";
            } else if (item.name.equalsIgnoreCase("Inspirational")) {
                Icon = "music_genre_inspirational.png";
            } else if (item.name.equalsIgnoreCase("International")) {
                Icon = "music_genre_international.png";
            } else if (item.name.equalsIgnoreCase("Jazz")) {
                Icon = "music_genre_jazz.png";
            } else if (item.name.equalsIgnoreCase("Latin")) {
                Icon = "music_genre_latin.png";
            } else if (item.name.equalsIgnoreCase("Metal")) {
                Icon = "music_genre_metal.png";
            } else if (item.name.equalsIgnoreCase("Misc")) {
                Icon = "music_genre_misc.png";
            } else if (item.name.equalsIgnoreCase("New Age")) {
                Icon = "music_genre_newage.png";
            } else if (item.name.equalsIgnoreCase("Pop")) {
                Icon = "music_genre_pop.png";
            } else if (item.name.equalsIgnoreCase("Public Radio")) {
                Icon = "music_genre_public.png";
            } else if (item.name.equalsIgnoreCase("R&B and Urban")) {
                Icon = "music_genre_rb.png";
            } else if (item.name.equalsIgnoreCase("Rap")) {
                Icon = "music_genre_rap.png";
            } else if (item.name.equalsIgnoreCase("Reggae")) {
                Icon = "music_genre_reggae.png";
            } else if (item.name.equalsIgnoreCase("Rock")) {
                Icon = "music_genre_rock.png";
            } else if (item.name.equalsIgnoreCase("Seasonal and Holiday")) {
                Icon = "music_genre_seasonal.png";
            } else if (item.name.equalsIgnoreCase("Soundtracks")) {
                Icon = "music_genre_soundtracks.png";
            } else if (item.name.equalsIgnoreCase("Talk")) {
                Icon = "music_genre_talk.png";
            } else if (item.name.equalsIgnoreCase("Themes")) {
                Icon = "music_genre_themes.png";
            }


            // A name that matches none of the branches leaves Icon null, so the URL becomes empty
            // and is replaced just below.
            if (Icon != null) {
                imageUrl = ICON_BASE_URL + Icon;
            } else {
                imageUrl = "";
            }

            // An empty URL is swapped for the shared no-image URL before loading.
            if (imageUrl.length() == 0) {
                imageUrl = ConstAndStatics.NO_IMAGE_URL;
            }

            Loj.d(TAG, "imageUrl " + imageUrl);
            DisplayImageOptions imageOptions = ConstAndStatics.buildUniversalimageloaderOptions();

            ImageLoader.getInstance().displayImage(imageUrl, holder.img_itemLogo, imageOptions, animateFirstListener);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, e.getLocalizedMessage());
       }
        return convertView;
    }

    /**
     * Caches the six child views of one inflated row; it is filled once at inflation and read on
     * every later bind.
     */
    static class ViewHolder {
        TextView  txt_itemId;
        TextView  txt_itemName;
        TextView  txt_itemParentId;
        TextView  txt_itemCount;
        TextView  txt_itemHasChildren;
        ImageView img_itemLogo;
    }

}
