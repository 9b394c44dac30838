/*
 * Tests the keyword search screen: it is reached from the home screen's drawer and toolbar, runs
 * searches against the server started before each test, keeps typed keywords in a history list,
 * and acts on a result through the station dialog. Answers arrive from a worker beside the main
 * looper, so after each query the tests poll the activity's searching flag through answered before
 * reading results. The focus test writes lastSearchTime and searching directly to drive the
 * history panel's rule. The last test calls a result callback after the screen is destroyed and
 * expects no toast.
 */
package net.ralronia.ffmpg.radio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import my.radio.database.DBManager;
import my.radio.fragment.RadioKeywResultFragment;
import my.radio.shoutcast.Station;
import my.radio.shoutcast.Stations;
import my.tin.activity.HomePageActivity;
import standin.Host;
import standin.StandInServer;
import unnamed.DetermineActionTask;
import unnamed.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RadioKeywActivityTest {

	@Before
	public void setUp() {
		// Runs before each test, so every test's activities find the server running.
		StandInServer.start();
	}

	private static HomePageActivity home() {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
				new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), HomePageActivity.class)).setup().get();
		// Three seconds of settling lets the home screen's startup work run before a test taps it.
		Host.settle(3000);
		return home;
	}

	private static RadioKeywActivity open(Intent intent) {
		// Fails at once when the app started some other screen, before that intent is used to
		// build this one.
		assertEquals(RadioKeywActivity.class.getName(), intent.getComponent().getClassName());
		RadioKeywActivity keyw = Robolectric.buildActivity(RadioKeywActivity.class, intent).setup().get();
		Host.settle(500);
		return keyw;
	}

	/** Waits for the search service's answer (its worker runs beside the main looper). */
	static void answered(RadioKeywActivity keyw) {
		// Polls in 200 ms steps for at most 60 seconds. The do-while settles at least once even
		// when searching is already false, and the assertion turns a timeout into a "no answer"
		// failure.
		long end = System.currentTimeMillis() + 60000;
		do {
			Host.settle(200);
		} while (keyw.searching && System.currentTimeMillis() < end);
		assertFalse("no answer", keyw.searching);
	}

	private static SearchView searchBox(RadioKeywActivity keyw) {
		// The search box is the action view of an options-menu item, read through the activity's
		// shadow menu.
		MenuItem item = shadowOf(keyw).getOptionsMenu().findItem(R.id.searchView);
		return (SearchView) item.getActionView();
	}

	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each adapter item is cast to StationItemDetails; an item of another type throws
			// ClassCastException here.
			out.add(((my.radio.struct.StationItemDetails) list.getAdapter().getItem(i)).getName());
		}
		return out;
	}

	@Test
	public void keywordSearchFindsStationsKeepsTheKeywordAndAResultPlaysOrIsKept() {
		HomePageActivity home = home();
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		// Drawer position 1 is checked by open to start the keyword screen.
		drawer.performItemClick(drawer.getChildAt(1), 1, 1);
		RadioKeywActivity keyw = open(shadowOf(home).getNextStartedActivity());

		searchBox(keyw).setQuery("jazz", true);
		answered(keyw);
		ListView results = (ListView) keyw.findViewById(R.id.listV_main);
		List<String> found = names(results);
		assertTrue(found.toString(), found.contains("Sapporo Snow Jazz"));
		assertEquals(View.VISIBLE, keyw.findViewById(R.id.keyw_result_container).getVisibility());

		// the keyword is kept; a tap on it searches again
		keyw.showKeywordHistory();
		ListView history = (ListView) keyw.findViewById(android.R.id.list);
		// Index 0 holds "jazz" because it is the only keyword searched so far.
		assertEquals("jazz", history.getAdapter().getItem(0));
		searchBox(keyw).setQuery("80s", true);
		answered(keyw);
		assertFalse(names(results).contains("Sapporo Snow Jazz"));
		keyw.showKeywordHistory();
		// After "80s" the history holds two keywords, so the "jazz" row is located by its adapter
		// position instead of being assumed at 0.
		@SuppressWarnings("unchecked") int jazz = ((android.widget.ArrayAdapter<String>) history.getAdapter()).getPosition("jazz");
		history.performItemClick(history.getChildAt(jazz), jazz, jazz);
		answered(keyw);
		// Searching again from the history must give the same names in the same order as the first
		// "jazz" search.
		assertEquals(found, names(results));

		// a result opens the station dialog: favourite, then play
		int row = found.indexOf("Sapporo Snow Jazz");
		results.performItemClick(results.getChildAt(row), row, row);
		Host.settle(500);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The neutral button is the action that saves the station, which the check on sta_favorite
		// below confirms by id.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Host.settle(500);
		assertTrue(stationIds(DBManager.readStations(keyw, "sta_favorite")).contains("1000103"));

		// Registers the station's stream with a 60000 ms duration and a 10 ms preparation delay,
		// so the shadow MediaPlayer can prepare it when the positive button plays it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://stream.radio.example/1000103"),
				new ShadowMediaPlayer.MediaInfo(60000, 10));
		results.performItemClick(results.getChildAt(row), row, row);
		Host.settle(500);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Five seconds lets playback start and the history row be written before both checks.
		Host.settle(5000);
		assertTrue(stationIds(DBManager.readStations(keyw, "sta_history")).contains("1000103"));
		Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(player);
		assertEquals(MediaPlayerActivity.class.getName(), player.getComponent().getClassName());
	}

	@Test
	public void toolbarSearchItemOpensKeywordSearch() {
		HomePageActivity home = home();
		shadowOf(home).clickMenuItem(0);
		RadioKeywActivity keyw = open(shadowOf(home).getNextStartedActivity());
		assertNotNull(searchBox(keyw));
	}

	private static RadioKeywActivity searchScreen() {
		return open(new Intent(RuntimeEnvironment.getApplication(), RadioKeywActivity.class).putExtra("source", "home-screen"));
	}

	@Test
	public void historyReopensOnFocusOnlyWhenNotSearchingAndTwoSecondsAfterTheLastSearch() {
		RadioKeywActivity keyw = searchScreen();
		SearchView box = searchBox(keyw);
		View history = keyw.findViewById(R.id.keyw_history_container);
		box.setQuery("jazz", true);
		answered(keyw);
		assertEquals(View.GONE, history.getVisibility());

		// 1500 ms ago falls inside the two-second window, so focusing must leave the history
		// hidden.
		keyw.lastSearchTime = System.currentTimeMillis() - 1500;
		box.requestFocusFromTouch();
		assertEquals(View.GONE, history.getVisibility());

		box.clearFocus();
		// 2500 ms is past the window, but searching is true, so the history stays hidden. Clearing
		// searching is the only change before the next focus, which must show it.
		keyw.lastSearchTime = System.currentTimeMillis() - 2500;
		keyw.searching = true;
		box.requestFocusFromTouch();
		assertEquals(View.GONE, history.getVisibility());

		box.clearFocus();
		keyw.searching = false;
		box.requestFocusFromTouch();
		assertEquals(View.VISIBLE, history.getVisibility());
	}

	@Test
	public void aKeywordWithNoHitsListsNoStationsOfTheKeywordBefore() {
		RadioKeywActivity keyw = searchScreen();
		searchBox(keyw).setQuery("jazz", true);
		answered(keyw);
		ListView results = (ListView) keyw.findViewById(R.id.listV_main);
		assertFalse(names(results).isEmpty());
		searchBox(keyw).setQuery("nosuchstationxyz", true);
		answered(keyw);
		assertEquals(0, results.getAdapter().getCount());
	}

	@Test
	public void aStreamAnswerAfterLeavingTheSearchScreenIsDropped() {
		ActivityController<RadioKeywActivity> screen = Robolectric.buildActivity(RadioKeywActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RadioKeywActivity.class).putExtra("source", "home-screen")).setup();
		RadioKeywResultFragment results = (RadioKeywResultFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.keyw_result_container);
		screen.pause().stop().destroy();
		// Called after destroy with an undetermined action and null data. The screen is gone, so
		// no toast may appear.
		results.onMusicRetrieverPrepared(DetermineActionTask.ACTION_UNDETERMINED, null, null);
		assertNull(ShadowToast.getLatestToast());
	}

	private static List<String> stationIds(Stations stations) {
		List<String> ids = new ArrayList<String>();
		// A null Stations yields an empty list, so contains simply returns false.
		if (stations != null) {
			for (Station s : stations.station_ar) {
				ids.add(s.id);
			}
		}
		return ids;
	}
}
