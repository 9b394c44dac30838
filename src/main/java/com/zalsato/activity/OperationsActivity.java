/*
 * Builds and shows the home list of operation entries from two parallel string-array resources
 * (names and icons), ordering them by whether the "sta_favorite" table has any rows. onCreate must
 * call setContentView before rebuildListItem, because that method looks up the list view in the
 * layout. rebuildListItem first rewrites the static OP_ index fields, then builds the items in
 * that same order and hands them to the adapter. The OP_ fields are static and mutable, so any
 * code that reads them sees the order chosen by the latest rebuild.
 */
package com.zalsato.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import common.dbgutil.Loj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import my.base.activity.ADCompatActivity;
import my.radio.adapter.ItemListOperationAdapter;
import my.radio.database.DBManager;
import my.radio.struct.ConstAndStatics;
import my.radio.struct.OperationItemDetail;

import unnamed.AppResources;

public class OperationsActivity extends AppCompatActivity {
	static final String TAG = "OperationsFragment";
	public static int OP_BOOKMARK = 0;
	public static int OP_LOCAL_STATIONS = 1;
	public static int OP_PLAY_HISTORY = 2;
	public static int OP_RANKING = 3;
	public static int OP_GENRE = 4;
	public static int OP_MUSIC_TIMES = 5;
	public static int OP_MYLIST = 6;

	public static final int INDEX = 0;
	View rootView = null;
	public String[] imageUrls = ConstAndStatics.IMAGES;

	private ArrayList<OperationItemDetail> operationItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The rows load their icons through the image loader, which only the home screen sets up.
		if (!ImageLoader.getInstance().isInited()) {
			ADCompatActivity.initImageLoader(getApplicationContext());
		}
		setContentView(AppResources.layout.fragment_operations);
		rebuildListItem();
	}

	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so all listener instances share one record of URIs. Each URI
		 * therefore fades in only on its first successful load in the process.
		 */
		final static List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the image in over 500 ms.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	public void rebuildListItem() {
		Loj.d(TAG, "flushListItem");

		String[] itemNames = getResources().getStringArray(AppResources.array.home_op_items);
		String[] itemIcons = getResources().getStringArray(AppResources.array.home_op_icons);

		// A count of zero or less selects the layout with bookmark last.
		long len = DBManager.count(this, "sta_favorite");
		Loj.d(TAG, "Favorite uriBeanList length=" + len);
		// Without favorites the bookmark entry moves to the end
		if (len <= 0) {
			OP_BOOKMARK = 5;
			OP_LOCAL_STATIONS = 0;
			OP_PLAY_HISTORY = 1;
			OP_RANKING = 2;
			OP_GENRE = 3;
			OP_MUSIC_TIMES = 4;
		} else {
			OP_BOOKMARK = 0;
			OP_LOCAL_STATIONS = 1;
			OP_PLAY_HISTORY = 2;
			OP_RANKING = 3;
			OP_GENRE = 4;
			OP_MUSIC_TIMES = 5;
		}

		operationItems = new ArrayList<OperationItemDetail>();
		// Reads itemIcons at every index of itemNames, so the icon array must be at least as long
		// as the name array or this throws ArrayIndexOutOfBoundsException.
		for (int i = 0, len_i = itemNames.length; i < len_i; i++) {
			OperationItemDetail tempItem = new OperationItemDetail();
			tempItem.setName(itemNames[i]);
			tempItem.setLogo(itemIcons[i]);
			operationItems.add(tempItem);
		}
		// The rows follow the OP_ indexes: without favorites bookmark goes to OP_BOOKMARK, the end.
		if (len <= 0) {
			// With six names [B, L, P, R, G, M], remove(0) leaves [L, P, R, G, M], and add(5, B)
			// appends it, giving [L, P, R, G, M, B], which matches OP_LOCAL_STATIONS=0 through
			// OP_BOOKMARK=5. This needs at least six names. With more than six, bookmark lands at
			// index 5 rather than last.
			operationItems.add(OP_BOOKMARK, operationItems.remove(0));
		}

		final ListView listView = (ListView) findViewById(AppResources.id.listV_op);
		listView.setAdapter(new ItemListOperationAdapter(this, operationItems));
	}
}
