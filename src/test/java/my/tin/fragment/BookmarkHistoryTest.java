/*
 * Fills the favourites or history table with two stations from the server's Top500 answer, opens
 * the home screen through PlaybackTest and works the Bookmark or History list: the station
 * dialog's positive button plays the row's stream, and its neutral button removes a favourite or
 * adds a history station to favourites. The history test also deletes a row from its overflow menu
 * and checks that a reused adapter row drops the favourite icon. The PlaybackTest field is there
 * so its setUp runs before each test.
 */
package my.tin.fragment;

import android.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import my.radio.adapter.PlayHistoryAdapter;
import my.radio.database.DBManager;
import my.radio.shoutcast.ReadHttp;
import my.radio.shoutcast.Stations;
import my.radio.struct.StationItemDetails;
import my.tin.activity.HomePageActivity;
import standin.Host;
import unnamed.PlaybackTest;
import unnamed.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookmarkHistoryTest {

	private final PlaybackTest playback = new PlaybackTest();

	@Before
	public void setUp() {
		playback.setUp();
	}

	/** Two stations of the stand-in's directory written to a table, as the app writes them. */
	static Stations write(String table) {
		// limit=2 caps the answer at two stations, so each list starts with exactly two rows.
		Stations stations = new ReadHttp().ReadShoutcastStations("http://api.shoutcast.com/legacy/Top500?k=YOUR_SHOUTCAST_API_KEY&limit=2");
		DBManager.writeStations(RuntimeEnvironment.getApplication(), table, stations, "", "", "");
		return stations;
	}

	static String playedStream() throws Exception {
		PlaybackTest.nextStartedActivity();
		return PlaybackTest.streamOf(PlaybackTest.service());
	}

	@Test
	public void bookmarkTabListsFavouritesPlaysAndRemoves() throws Exception {
		Stations favourites = write("sta_favorite");
		HomePageActivity home = PlaybackTest.home(null);
		ListView list = PlaybackTest.tab(home, 2);
		assertEquals(2, list.getCount());
		StationItemDetails first = (StationItemDetails) list.getItemAtPosition(0);
		assertEquals(favourites.station_ar.get(0).name, first.getName());

		PlaybackTest.answerStationDialog(home, list, 0, AlertDialog.BUTTON_POSITIVE);
		// The stream played must be the one for the tapped row's station id.
		assertEquals(PlaybackTest.stream(first.getId()), playedStream());

		PlaybackTest.answerStationDialog(home, list, 0, AlertDialog.BUTTON_NEUTRAL);
		assertTrue(Host.texts(ShadowToast.getLatestToast().getView()).contains(home.getString(R.string.removed_faverate)));
		// The list as well as the table drops to one row, so the tab refreshes after the removal.
		assertEquals(1, list.getCount());
		assertEquals(1, DBManager.readStations(home, "sta_favorite").station_ar.size());
	}

	@Test
	public void historyTabListsPlaysAddsFavouriteAndDeletes() throws Exception {
		Stations played = write("sta_history");
		HomePageActivity home = PlaybackTest.home(null);
		ListView list = PlaybackTest.tab(home, 4);
		assertEquals(2, list.getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertTrue(Host.texts(row).contains(played.station_ar.get(1).name));
		// The row shows "LC:", the station's lc and a trailing space as one text.
		assertTrue(Host.texts(row).contains("LC:" + played.station_ar.get(1).lc + " "));

		StationItemDetails first = (StationItemDetails) list.getItemAtPosition(0);
		PlaybackTest.answerStationDialog(home, list, 0, AlertDialog.BUTTON_POSITIVE);
		assertEquals(PlaybackTest.stream(first.getId()), playedStream());

		PlaybackTest.answerStationDialog(home, list, 1, AlertDialog.BUTTON_NEUTRAL);
		assertTrue(Host.texts(ShadowToast.getLatestToast().getView()).contains(home.getString(R.string.added_to_faverate)));
		// Row 1 of the history becomes the first favourite.
		assertEquals(played.station_ar.get(1).id, DBManager.readStations(home, "sta_favorite").station_ar.get(0).id);

		// the row's overflow menu: Delete, then the confirmation names the station
		row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.overflow_menu_button).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		MenuItem delete = menu.getMenu().findItem(R.id.menu_item_delete);
		assertEquals(1, menu.getMenu().size());
		// The popup has Delete as its only item; its listener is called through the shadow instead
		// of a click on the popup.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(delete);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().contains(played.station_ar.get(1).name));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle(300);
		assertEquals(1, list.getCount());
		// After confirming, history keeps only row 0's station.
		assertEquals(first.getId(), DBManager.readStations(home, "sta_history").station_ar.get(0).id);

		// a row reused from a favourite for a station that is not one shows no favourite icon
		ArrayList<StationItemDetails> rows = new ArrayList<StationItemDetails>();
		rows.add(new StationItemDetails());
		rows.add(new StationItemDetails());
		// Row 0 is marked favourite with "1" and row 1 is blank; the view built for row 0, passed
		// back as convertView for row 1, must lose its icon.
		rows.get(0).setFavorite("1");
		PlayHistoryAdapter adapter = new PlayHistoryAdapter(home, rows, null);
		row = adapter.getView(0, null, list);
		assertNotNull(((ImageView) row.findViewById(R.id.overflow_icon_fav)).getDrawable());
		assertNull(((ImageView) adapter.getView(1, row, list).findViewById(R.id.overflow_icon_fav)).getDrawable());
	}
}
