/*
 * Starts the home screen from a launcher intent before each test, at a fixed screen size, then
 * drives the directory tabs by clicks on the tab strip and on list rows and compares the names
 * shown with the server's data. The lists fill from the search service's own threads, so shown and
 * changed poll the adapter up to a 20 s deadline; the Local tab gets its stations by a direct call
 * to the page's JavaScript bridge with the page's first div. Further tests cover the station
 * dialog's favourite button, a dialog kept across recreation, rows kept per tab, the four-hour
 * genre refresh and the stored Japanese stations.
 */
package my.tin.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import my.radio.ctrl.State;
import my.radio.database.DBGenreManager;
import my.radio.database.DBManager;
import my.radio.dialog.StationDialogV4Fragment;
import my.radio.shoutcast.Genre;
import my.radio.shoutcast.Station;
import my.radio.struct.StationItemDetails;
import my.tin.activity.HomePageActivity;
import my.util.TinyDB;
import standin.Host;
import standin.StandInServer;
import unnamed.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The directory tabs and the station dialog, from the launcher start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = DirectoryTabsTest.LastWebView.class)
public class DirectoryTabsTest {

	/** Robolectric's WebView, remembering the last one that loaded a page (the Local tab's is a local variable). */
	@Implements(WebView.class)
	public static class LastWebView extends ShadowWebView {
		/**
		 * Overwritten on each loadUrl, so it holds whichever WebView loaded a page last.
		 */
		static WebView last;
		@RealObject
		WebView real;

		@Implementation
		@Override
		protected void loadUrl(String url) {
			last = real;
			// Calling super keeps Robolectric's own record, which getLastLoadedUrl reads below.
			super.loadUrl(url);
		}
	}

	private HomePageActivity home;

	@Before
	public void launch() {
		StandInServer.start();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), HomePageActivity.class.getName());
		home = Robolectric.buildActivity(HomePageActivity.class, main).setup().get();
		// onAJapaneseDeviceTheFixedStationsAreStored calls launch a second time so the screen is
		// rebuilt after its locale change.
		Host.settle(5000);
	}

	@Test
	public void genreTabListsGenresAndATapListsItsStations() {
		BaseRadioFragment genreTab = selectTab(4);
		List<String> genres = shown(genreTab.mListView);
		assertEquals(Arrays.asList("Alternative", "Classical", "Country", "Easy Listening", "Electronic", "International",
				"Jazz", "Pop", "Rock", "Talk", "Decades"), genres);

		// Cleared before the tap so request 0 is the one the tap made, the genresearch call ending
		// in genre=Jazz.
		StandInServer.clearRequests();
		tap(genreTab.mListView, genres.indexOf("Jazz"));
		// the genre endpoint: "Bebop Basement" is Jazz by its genre Bebop, not by name (mend 3)
		assertEquals(Arrays.asList("Smooth Jazz Cafe", "Sapporo Snow Jazz", "Bebop Basement"), changed(genreTab.mListView, genres));
		assertTrue(StandInServer.requests().toString(), StandInServer.requests().get(0).contains("/legacy/genresearch?")
				&& StandInServer.requests().get(0).endsWith("genre=Jazz"));
	}

	@Test
	public void eraTabListsDecadesAndATapListsThatErasStations() {
		BaseRadioFragment eraTab = selectTab(5);
		List<String> eras = shown(eraTab.mListView);
		assertEquals(Arrays.asList("30s", "40s", "50s", "60s", "70s", "80s", "90s", "00s"), eras);

		tap(eraTab.mListView, eras.indexOf("70s"));
		assertEquals(Arrays.asList("Classic Rock Highway", "Disco Seventies"), changed(eraTab.mListView, eras));
	}

	@Test
	public void rankingTabListsTop500ByListeners() {
		BaseRadioFragment tab = selectTab(3);
		List<String> ranking = shown(tab.mListView);
		assertEquals(25, ranking.size());
		// the list takes the rows' count as they are put in, not only at its next layout
		tab.updateUiRadioList();
		assertEquals(25, tab.mListView.getCount());
		assertEquals(Arrays.asList("Top 40 Now", "Classic Rock Highway", "Forever 80s"), ranking.subList(0, 3));
		// The sta_ranking table holds the same 25 rows the list shows.
		assertEquals(25, DBManager.count(home, "sta_ranking"));
	}

	@Test
	public void localTabListsThePagesStations() throws Exception {
		BaseRadioFragment localTab = selectTab(1);
		WebView page = LastWebView.last;
		String url = home.getString(R.string.parameter_local_radio_url);
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		// what the page's script would do once loaded: hand its first div to the bridge
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		String html = fetch(url);
		// Takes the text between the end of the first div tag and the first </div>: the '>'
		// searched after "<div" skips the tag's attributes, so for <div id=x>ab</div> the result
		// is ab.
		String div = html.substring(html.indexOf('>', html.indexOf("<div")) + 1, html.indexOf("</div>"));
		((LocalRadioFragment.LoadListener) shadowOf(page).getJavascriptInterface("HTMLOUT")).getBodyXml(div);
		Host.settle(5000);

		assertEquals(Arrays.asList("Tokyo Wave FM", "Osaka Beat Radio", "Sapporo Snow Jazz", "Kyoto Koto Classics",
				"Anime Hits Nippon"), shown(localTab.mListView));
		// the logo is read from the page's "image" (mend 4)
		assertEquals("http://img.radio.example/logo/1000101.png", ((StationItemDetails) localTab.mListView.getItemAtPosition(0)).getLogo());
	}

	@Test
	@Config(qualifiers = "ja-rJP-w360dp-h640dp-mdpi")
	public void onAJapaneseDeviceTheFixedStationsAreStored() {
		// The default Locale changes along with the resource qualifiers and is restored in
		// finally, so later tests keep the locale they started with.
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.JAPAN);
		try {
			launch();
			List<String> names = new ArrayList<String>();
			for (Station s : DBManager.readStations(home, "sta_local").station_ar) {
				names.add(s.name);
			}
			// containsAll: the fixed names only need to be among the stored local stations.
			assertTrue(names.toString(), names.containsAll(Arrays.asList("Sakura FM", "Tokyo Yoru Jazz", "Kyoto Koto Classics")));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void stationDialogAddsToFavouritesAndRemoves() {
		BaseRadioFragment ranking = selectTab(3);
		shown(ranking.mListView);
		tap(ranking.mListView, 0);
		clickDialogButton(AlertDialog.BUTTON_NEUTRAL, R.string.station_popup_reg_faverate);
		assertEquals(Arrays.asList("Top 40 Now"), favourites());
		assertEquals(home.getString(R.string.added_to_faverate), toastText());

		BaseRadioFragment bookmarks = selectTab(0);
		assertEquals(Arrays.asList("Top 40 Now"), shown(bookmarks.mListView));
		tap(bookmarks.mListView, 0);
		// Opened from the Bookmark tab the same button carries the remove label, and removal also
		// empties that list.
		clickDialogButton(AlertDialog.BUTTON_NEUTRAL, R.string.station_popup_unreg_faverate);
		assertTrue(favourites().isEmpty());
		assertEquals(home.getString(R.string.removed_faverate), toastText());
		assertTrue(rows(bookmarks.mListView).isEmpty());
	}

	@Test
	public void aFavouriteStationDialogStillOffersRemovalAfterRotation() {
		ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
		StationDialogV4Fragment.newInstance(20150123, StationDialogV4Fragment.MODE_FAVORITE, null)
				.show(screen.get().getSupportFragmentManager(), "PopupDialog");
		Host.settle(300);
		// The FragmentManager rebuilds the dialog under its tag, and its neutral button must still
		// read the remove label, so the favourite mode has to survive the rebuild; home only
		// supplies the string.
		screen.recreate();
		Host.settle(300);
		DialogFragment shown = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("PopupDialog");
		assertEquals(home.getString(R.string.station_popup_unreg_faverate),
				((AlertDialog) shown.getDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
	}

	@Test
	public void eachTabKeepsItsOwnRows() {
		BaseRadioFragment ranking = selectTab(3);
		List<String> top = shown(ranking.mListView);
		BaseRadioFragment genreTab = selectTab(4);
		List<String> genres = shown(genreTab.mListView);
		tap(genreTab.mListView, genres.indexOf("Jazz"));
		assertEquals("Smooth Jazz Cafe", changed(genreTab.mListView, genres).get(0));
		// Read without selecting the tab, to check that the Jazz rows stayed in the Genre tab.
		BaseRadioFragment localTab = (BaseRadioFragment) home.mSlidingTabsColorsFragment.getTabs().get(1).getBaseFragment();

		assertEquals(top, rows(ranking.mListView));
		assertFalse(rows(localTab.mListView).contains("Smooth Jazz Cafe"));
		// a tap on the Ranking tab's first row opens that row's station
		tap(ranking.mListView, 0);
		// radio_id_in_popup must be row 0's id, so the tap used the Ranking tab's own rows.
		assertEquals(((StationItemDetails) ranking.mListView.getItemAtPosition(0)).getId(), ranking.radio_id_in_popup);
	}

	@Test
	public void genreTabShowsStoredGenresForFourHoursThenWaitsForANewFetch() {
		shown(selectTab(4).mListView);
		TinyDB prefs = new TinyDB(home);
		// 4 * 3600 * 1000 = 14,400,000 ms; stamps one minute either side of it pick the two cases
		// below.
		long fourHours = 4 * 3600 * 1000L;

		prefs.putLong("pri_timestamp", System.currentTimeMillis() - fourHours + 60000);
		State.set("");
		home.ui_cmd_BeginCategoryStation(false, true, true);
		assertEquals("", State.get());
		// getNextStartedService consumes this background intent, so peekNextStartedService below
		// sees the one the second call starts.
		assertTrue(shadowOf(home.getApplication()).getNextStartedService().getBooleanExtra("background", false));

		prefs.putLong("pri_timestamp", System.currentTimeMillis() - fourHours - 60000);
		home.ui_cmd_BeginCategoryStation(false, true, true);
		assertEquals("ST_CATE_GET_PRI", State.get());
		Intent fetch = shadowOf(home.getApplication()).peekNextStartedService();
		assertEquals("gene_pri", fetch.getStringExtra("table"));
		assertFalse(fetch.getBooleanExtra("background", true));
		// Polls up to 20 s until isPrimarysOutdated turns false, showing the started fetch brought
		// the genres up to date.
		for (long end = System.currentTimeMillis() + 20000; DBGenreManager.isPrimarysOutdated(home) && System.currentTimeMillis() < end; ) {
			Host.settle(300);
		}
		assertFalse(DBGenreManager.isPrimarysOutdated(home));
	}

	// ---- helpers

	private BaseRadioFragment selectTab(int index) {
		// The layout's first child is the strip with one view per tab, so child index equals tab
		// index.
		ViewGroup strip = (ViewGroup) home.mSlidingTabsColorsFragment.mSlidingTabLayout.getChildAt(0);
		strip.getChildAt(index).performClick();
		Host.settle(5000);
		return (BaseRadioFragment) home.mSlidingTabsColorsFragment.getTabs().get(index).getBaseFragment();
	}

	private static void tap(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// A row built by the adapter is passed as the clicked view, with the adapter's own
		// position and id.
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
		Host.settle(5000);
	}

	/** The names a list shows once it shows any (the services answer from their own threads). */
	private static List<String> shown(ListView list) {
		long end = System.currentTimeMillis() + 20000;
		// Stops at the first non-empty result or after 20 s, then returns whatever is there, empty
		// included, so the caller's assertion reports the real contents.
		while (rows(list).isEmpty() && System.currentTimeMillis() < end) {
			Host.settle(300);
		}
		return rows(list);
	}

	/** The names a list shows once they differ from before (a tap's answer comes from the service). */
	private static List<String> changed(ListView list, List<String> before) {
		long end = System.currentTimeMillis() + 20000;
		// Waits for any difference from before; after 20 s unchanged it returns the old rows and
		// the caller's check fails.
		while (rows(list).equals(before) && System.currentTimeMillis() < end) {
			Host.settle(300);
		}
		return rows(list);
	}

	/** The names a list shows (stations or genres). */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// A null adapter yields an empty list, so the polling helpers can run before the list has
		// one.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Genre items give their name field; every other item is cast to StationItemDetails.
			out.add(item instanceof Genre ? ((Genre) item).name : ((StationItemDetails) item).getName());
		}
		return out;
	}

	private void clickDialogButton(int which, int label) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The button label is checked before the click, so the test fails if the dialog offers the
		// wrong action.
		assertEquals(home.getString(label), ((AlertDialog) dialog).getButton(which).getText().toString());
		((AlertDialog) dialog).getButton(which).performClick();
		Host.settle(2000);
	}

	private List<String> favourites() {
		List<String> names = new ArrayList<String>();
		for (Station s : DBManager.readStations(home, "sta_favorite").station_ar) {
			names.add(s.name);
		}
		return names;
	}

	private static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		View view = toast.getView();
		// Strips the brackets from the text list's toString: [x] becomes x; with several texts
		// they stay joined by a comma and a space.
		return Host.texts(view).toString().replaceAll("^\\[|\\]$", "");
	}

	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(org.apache.commons.io.IOUtils.toByteArray(in), "UTF-8");
		}
	}
}
