/*
 * Builds OperationsActivity through its full lifecycle and checks its operations list against the
 * home_op_items string array. The first test expects one adapter row per item, and a first
 * laid-out row that names items[1] and has an icon. The second test reads the adapter directly, so
 * it needs no layout pass. It shows that, with no favourites, the adapter items at OP_BOOKMARK and
 * OP_LOCAL_STATIONS carry items 0 and 1.
 */
package com.zalsato.activity;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import my.radio.struct.OperationItemDetail;
import standin.Host;
import unnamed.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class OperationsActivityTest {

	@Test
	public void operationsScreenListsTheOperationsWithTheirAssetIcons() {
		OperationsActivity ops = Robolectric.buildActivity(OperationsActivity.class).setup().get();
		// The list must have laid out its rows before getChildAt is used, so the host is settled
		// first.
		Host.settle(3000);
		ListView list = (ListView) ops.findViewById(R.id.listV_op);
		String[] items = ops.getResources().getStringArray(R.array.home_op_items);
		assertEquals(items.length, list.getAdapter().getCount());
		// The first laid-out child shows items[1], not items[0].
		assertEquals(items[1], ((TextView) list.getChildAt(0).findViewById(R.id.opName)).getText().toString());
		assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.opLogo)).getDrawable());
	}

	@Test
	public void withoutFavouritesTheRowsFollowTheOpIndexes() {
		OperationsActivity ops = Robolectric.buildActivity(OperationsActivity.class).setup().get();
		ListView list = (ListView) ops.findViewById(R.id.listV_op);
		String[] items = ops.getResources().getStringArray(R.array.home_op_items);
		assertEquals(items[0], ((OperationItemDetail) list.getAdapter().getItem(OperationsActivity.OP_BOOKMARK)).getName());
		assertEquals(items[1], ((OperationItemDetail) list.getAdapter().getItem(OperationsActivity.OP_LOCAL_STATIONS)).getName());
	}
}
