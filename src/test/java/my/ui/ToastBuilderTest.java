/*
 * Bookmarks the one station of the ranking tab through its dialog, then removes it from the
 * bookmark tab, checking the success toast's text and icon and the bookmark list's row count each
 * time. The ranking rows are parsed from an XML string with Simple XML and written straight into
 * the database. Each UI step is followed by Host.settle so that posted work runs before the
 * assertions. Both steps use the same helper order: tap row 0, wait, take the latest dialog, press
 * its neutral button, wait.
 */
package my.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.simpleframework.xml.core.Persister;

import my.radio.database.DBManager;
import my.radio.shoutcast.Stations;
import my.tin.activity.HomePageActivity;
import standin.Host;
import standin.StandInServer;
import unnamed.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToastBuilderTest {

	/**
	 * One-station list in the shape the Stations mapping reads, so row 0 of the ranking tab is
	 * always this station.
	 */
	private static final String RANKING = "<stationlist>"
			+ "<tunein base=\"/sbin/tunein-station.pls\" base-m3u=\"/sbin/tunein-station.m3u\" base-xspf=\"/sbin/tunein-station.xspf\"/>"
			+ "<station name=\"Harbour Jazz\" mt=\"audio/mpeg\" id=\"4242\" br=\"128\" genre=\"Jazz\" lc=\"12\"/>"
			+ "</stationlist>";

	@BeforeClass
	public static void server() {
		// Runs once before all tests of the class, ahead of every activity they build.
		StandInServer.start();
	}

	@Test
	public void favouriteAddedAndRemovedFromStationDialogsShowSuccessToasts() throws Exception {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		Host.settle(2000);
		DBManager.writeStations(home, "sta_ranking", new Persister().read(Stations.class, RANKING), "", "", "");

		// Ranking tab: tap the station, "Add to bookmarks" in its dialog
		home.mSlidingTabsColorsFragment.mSlidingTabLayout.setCurrentTab(3);
		Host.settle(500);
		tapFirstRowAndChoose(list(home, 3, R.id.listV_op), R.string.station_popup_reg_faverate);
		assertSuccessToast(R.string.added_to_faverate);
		// Kept as one reference so its adapter count can be checked after the add (1) and again
		// after the remove (0).
		ListView bookmarks = list(home, 0, R.id.list_favo);
		assertEquals(1, bookmarks.getAdapter().getCount());

		// Bookmark tab: tap the bookmark, "Remove from bookmarks"
		home.mSlidingTabsColorsFragment.mSlidingTabLayout.setCurrentTab(0);
		Host.settle(500);
		tapFirstRowAndChoose(bookmarks, R.string.station_popup_unreg_faverate);
		assertSuccessToast(R.string.removed_faverate);
		assertEquals(0, bookmarks.getAdapter().getCount());
	}

	private static ListView list(HomePageActivity home, int tab, int id) {
		return (ListView) home.mSlidingTabsColorsFragment.getTabs().get(tab).getBaseFragment().getView().findViewById(id);
	}

	private static void tapFirstRowAndChoose(ListView list, int button) {
		// performItemClick needs a row view, so the adapter builds the view of row 0; the position
		// and id passed are also those of row 0.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
		Host.settle(500);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The neutral button's label is compared before the click, so the test fails on a dialog
		// that offers another action instead of silently choosing it.
		assertEquals(list.getContext().getString(button), dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Host.settle(500);
	}

	private static void assertSuccessToast(int message) {
		Toast toast = ShadowToast.getLatestToast();
		TextView text = (TextView) toast.getView().findViewById(R.id.messageText);
		assertEquals(text.getContext().getString(message), text.getText().toString());
		ImageView icon = (ImageView) toast.getView().findViewById(R.id.iconImage);
		// The Robolectric shadow records which drawable resource the icon was created from, so the
		// icon is matched by resource id and not by pixels.
		assertEquals(R.drawable.ic_toast_success, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}
}
