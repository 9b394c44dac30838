/*
 * Plays stations and checks the outcome: from the ranking tab's dialog, on the full player screen
 * and the home mini player, from a local favourite, and in processStation's failure and repeat
 * cases. Before each test, setUp starts the server, sets the cache lock, and registers every
 * stream URL in a resource file with the shadow MediaPlayer. A test taps a row or calls
 * processStation, waits for the app's next started activity, and then takes the running
 * PlaybackService. It compares the service's stream, looked up in StreamDatabase, with stream(id),
 * and some tests count rows of the streams table directly.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.DatabaseUtils;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import my.radio.database.DBManager;
import my.radio.shoutcast.Station;
import my.radio.shoutcast.Stations;
import my.radio.struct.StationItemDetails;
import my.tin.activity.HomePageActivity;
import my.tin.base.BaseFragment;
import my.tin.model.LocalStation;
import my.tin.model.LocalStations;
import my.util.PreferenceUtil;
import net.ralronia.ffmpg.radio.activity.MediaPlayerActivity;
import standin.Host;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	@Before
	public void setUp() {
		StandInServer.start();
		// behind the lock check, as the app starts after it: no ads in the way
		PreferenceUtil.setCacheLocked(RuntimeEnvironment.getApplication(), true);
		// the device's player can open every stream of the stand-in's stations
		java.util.Scanner data = new java.util.Scanner(PlaybackTest.class.getResourceAsStream("/standin/directory.xml"), "UTF-8");
		String url;
		// With horizon 0, findWithinHorizon searches the rest of the input and moves past each
		// match, so every occurrence of a stream URL is registered. MediaInfo(600000, 0) is a
		// ten-minute stream that prepares with no delay.
		while ((url = data.findWithinHorizon("http://stream\\.radio\\.example/\\d+", 0)) != null) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
		}
	}

	/** The stream the stand-in's tune-in playlist of this station lists. */
	public static String stream(String stationId) {
		// Builds URLs of the same form setUp registers; for "1000301" the URL ends in /1000301.
		return "http://stream.radio.example/" + stationId;
	}

	public static void settleUntil(Callable<Boolean> done) {
		// Polls every 300 ms for at most 20 seconds and returns quietly on timeout, so the
		// caller's assertions report the failure. A checked exception from the Callable is
		// rethrown wrapped, so callers need not declare it.
		long end = System.currentTimeMillis() + 20000;
		try {
			do {
				Host.settle(300);
			} while (!done.call() && System.currentTimeMillis() < end);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Settles until the app has started one of its activities, and returns (and takes) that intent. */
	public static Intent nextStartedActivity() {
		final Application app = RuntimeEnvironment.getApplication();
		// A one-element array lets the anonymous Callable hand back its result, since it can only
		// capture final locals.
		final Intent[] found = new Intent[1];
		settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// other starts (the platform's permission screen) are not the app's
				for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null;) {
					if (i.getComponent() != null && i.getComponent().getPackageName().equals(app.getPackageName())) {
						found[0] = i;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	public static HomePageActivity home(Intent intent) {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();
		Host.settle(1000);
		return home;
	}

	/** Selects a side-menu item and waits until that tab's list has rows. */
	public static ListView tab(HomePageActivity home, int sideItem) {
		home.selectItem(sideItem);
		// Tab index is sideItem minus 2, so side item 5 maps to tab 3.
		final ListView list = home.mSlidingTabsColorsFragment.getTabs().get(sideItem - 2).getBaseFragment().mListView;
		settleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Rows have arrived once getCount is above 0; if none arrive within 20 seconds,
				// the list is returned empty.
				return list.getCount() > 0;
			}
		});
		return list;
	}

	/** Taps a row and answers the station dialog with one of its buttons. */
	public static void answerStationDialog(HomePageActivity home, ListView list, int row, int button) {
		// No row view is passed, only the position and that row's id.
		list.performItemClick(null, row, list.getItemIdAtPosition(row));
		Host.settle(300);
		// Looked up by the fragment tag "PopupDialog"; when no such fragment exists, getDialog on
		// null throws NullPointerException.
		DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("PopupDialog");
		((AlertDialog) dialog.getDialog()).getButton(button).performClick();
		Host.settle(300);
	}

	/** The running PlaybackService, handed to whoever binds to it from now on (as Android does). */
	public static PlaybackService service() {
		PlaybackService service = Host.running(PlaybackService.class);
		assertNotNull(service);
		Application app = RuntimeEnvironment.getApplication();
		// From now on every bindService call for PlaybackService receives this instance's binder,
		// so activities built later share the service the test holds.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class), service.onBind(null));
		return service;
	}

	/** Plays a station from the Ranking tab: returns the played station's row. */
	static StationItemDetails playFromRanking(HomePageActivity home) {
		ListView list = tab(home, 5);
		// Read before the tap so that the service's stream and track name can be compared with
		// this row.
		StationItemDetails row = (StationItemDetails) list.getItemAtPosition(0);
		answerStationDialog(home, list, 0, AlertDialog.BUTTON_POSITIVE);
		return row;
	}

	public static String streamOf(PlaybackService service) throws Exception {
		StreamDatabase db = new StreamDatabase(RuntimeEnvironment.getApplication());
		try {
			// The service's audio id is a row id in StreamDatabase, and that row's URI is the
			// stream being played.
			return db.findById(service.getAudioId()).getUri().toString();
		} finally {
			db.close();
		}
	}

	@Test
	public void playAStationFromTheRankingTab() throws Exception {
		HomePageActivity home = home(null);
		StationItemDetails row = playFromRanking(home);

		Intent player = nextStartedActivity();
		assertEquals(MediaPlayerActivity.class.getName(), player.getComponent().getClassName());
		PlaybackService service = service();
		assertEquals(stream(row.getId()), streamOf(service));
		assertTrue(service.isPlaying());
		assertEquals(row.getName(), service.getTrackName());
		Stations history = DBManager.readStations(home, "sta_history");
		// One play leaves exactly one history row, holding the played station's id.
		assertEquals(1, history.station_ar.size());
		assertEquals(row.getId(), history.station_ar.get(0).id);
	}

	@Test
	public void playerScreenShowsTheStationPlayPauseStopAndBackHome() throws Exception {
		StationItemDetails row = playFromRanking(home(null));
		Intent intent = nextStartedActivity();
		PlaybackService service = service();
		MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
		Host.settle(500);
		assertTrue(Host.texts(player.getWindow().getDecorView()).contains(row.getName()));

		View playPause = player.findViewById(R.id.player_play_pause);
		playPause.performClick();
		Host.settle(300);
		assertFalse(service.isPlaying());
		playPause.performClick();
		Host.settle(300);
		assertTrue(service.isPlaying());
		player.findViewById(R.id.player_stop).performClick();
		Host.settle(300);
		assertFalse(service.isPlaying());

		player.onBackPressed();
		Intent back = nextStartedActivity();
		assertEquals(HomePageActivity.class.getName(), back.getComponent().getClassName());
		// The back press starts the home screen with a CALLER extra naming the player and finishes
		// the player.
		assertEquals("MediaPlayerActivity", back.getStringExtra("CALLER"));
		assertTrue(player.isFinishing());
	}

	@Test
	public void miniPlayerShowsTheStationTogglesAndOpensThePlayer() throws Exception {
		StationItemDetails row = playFromRanking(home(null));
		nextStartedActivity();
		PlaybackService service = service();
		// back from the player: the home screen again, its strip bound to the service
		ActivityController<HomePageActivity> controller =
				Robolectric.buildActivity(HomePageActivity.class, new Intent().putExtra("CALLER", "MediaPlayerActivity")).setup();
		Host.settle(1000);
		HomePageActivity home = controller.get();
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_player_layout).getVisibility());
		assertTrue(Host.texts(home.findViewById(R.id.home_player_layout)).containsAll(Arrays.asList(row.getName(), row.getCt())));
		// still shown after the home screen is paused and resumed (no broadcast in between)
		controller.pause().stop().restart().start().resume();
		Host.settle(500);
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_player_layout).getVisibility());

		android.widget.ImageView button = (android.widget.ImageView) home.findViewById(R.id.play_pause_button);
		button.performClick();
		Host.settle(300);
		assertFalse(service.isPlaying());
		// The button's drawable alternates between the play and pause resources with each click.
		assertEquals(R.drawable.btn_playerpreview_play, shadowOf(button.getDrawable()).getCreatedFromResId());
		button.performClick();
		Host.settle(300);
		assertTrue(service.isPlaying());
		assertEquals(R.drawable.btn_playerpreview_pause, shadowOf(button.getDrawable()).getCreatedFromResId());

		home.findViewById(R.id.playing_radio_info).performClick();
		assertEquals(MediaPlayerActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
	}

	/** A station of the given url, as the directory lists it. */
	static Stations station(String id, String url, String genre3) {
		// Only id, name, url and genre3 are set; for id "77" the name is "Station 77".
		Station s = new Station();
		s.id = id;
		s.name = "Station " + id;
		s.url = url;
		s.genre3 = genre3;
		Stations stations = new Stations();
		stations.station_ar = new java.util.ArrayList<Station>();
		stations.station_ar.add(s);
		return stations;
	}

	static long count(String selection) {
		SQLiteDatabase db = new StreamDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase();
		try {
			// Counts the rows of the streams table that match the WHERE clause; each call opens
			// its own connection and closes it.
			return DatabaseUtils.queryNumEntries(db, "streams", selection);
		} finally {
			db.close();
		}
	}

	@Test
	public void aPlaylistWithNoPlayableEntryIsUndeterminedWithItsToast() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from getAddress to build the
		// URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				// A one-entry playlist whose only file uses an mms scheme instead of an http
				// stream; the test expects this to end in the undetermined outcome.
				byte[] body = "[playlist]\nNumberOfEntries=1\nFile1=mms://media.radio.example/live\nVersion=2\n".getBytes("UTF-8");
				ex.getResponseHeaders().set("Content-Type", "audio/x-scpls");
				// The length passed is the byte count of the UTF-8 body, so the response is sent
				// with a fixed Content-Length.
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		try {
			HomePageActivity home = home(null);
			BaseFragment bookmark = home.mSlidingTabsColorsFragment.getTabs().get(0).getBaseFragment();
			String url = "http://localhost:" + server.getAddress().getPort() + "/tunein.pls?id=77";
			bookmark.processStation(station("77", url, null), "77", null, true);
			settleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowToast.getLatestToast() != null;
				}
			});
			assertEquals(home.getString(R.string.url_not_opened_message), ShadowToast.getTextOfLatestToast());
			// Drains every started intent; none of them may be the player screen.
			for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				assertFalse(String.valueOf(started.getComponent()).contains("MediaPlayerActivity"));
			}
			// The failed playlist must leave no child stream row.
			assertEquals(0, count("parent<>-1"));
		} finally {
			// Stopped in finally, so the port is released even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void aStationPlayedTwiceStaysOneSavedStream() throws Exception {
		HomePageActivity home = home(null);
		BaseFragment bookmark = home.mSlidingTabsColorsFragment.getTabs().get(0).getBaseFragment();
		String url = "http://yp.shoutcast.com//sbin/tunein-station.pls?id=1000301";
		long[] ids = new long[2];
		// Plays the same station twice; each round waits for the player intent and records the
		// service's audio id.
		for (int i = 0; i < 2; i++) {
			bookmark.processStation(station("1000301", url, null), "1000301", null, true);
			nextStartedActivity();
			ids[i] = service().getAudioId();
		}
		assertEquals(ids[0], ids[1]);
		// One parent row (parent = -1) and one child row: the second play reuses both instead of
		// adding new ones.
		assertEquals(1, count("parent=-1"));
		assertEquals(1, count("parent<>-1"));
		assertEquals(stream("1000301"), streamOf(service()));
		// History also keeps a single row for the station played twice.
		assertEquals(1, DBManager.readStations(home, "sta_history").station_ar.size());
	}

	@Test
	public void aLocalFavouritePlaysFromRadioLocalByGuideId() throws Exception {
		HomePageActivity home = home(null);
		LocalStation local = new LocalStation();
		local.type = "audio";
		local.text = "Osaka Beat Radio";
		local.URL = "http://yp.shoutcast.com/sbin/tunein-station.pls?id=1000102";
		// The guide id differs from show_id; the favourite is later picked out by the guide id.
		local.guide_id = "s1000102";
		local.show_id = "1000102";
		LocalStations locals = new LocalStations();
		locals.station_ar = new java.util.ArrayList<LocalStation>();
		locals.station_ar.add(local);
		DBManager.writeLocalStations(home, "radio_local", locals);
		// the favourite the Local tab's "favourite" button writes of a radio_local row: id = guide id, genre3 = the local marker
		DBManager.writeLocalStation(home, "sta_favorite", "shoutcast", "", DBManager.readLocalStations(home).get(0));
		Stations favourites = DBManager.readStations(home, "sta_favorite");

		BaseFragment bookmark = home.mSlidingTabsColorsFragment.getTabs().get(0).getBaseFragment();
		// The second argument must equal the favourite's id, here the guide id, for this station
		// to be chosen from the list.
		bookmark.processStation(favourites, "s1000102", null, true);
		nextStartedActivity();
		PlaybackService service = service();
		assertEquals(stream("1000102"), streamOf(service));
		assertEquals("Osaka Beat Radio", service.getTrackName());
		// History records the guide id "s1000102", not the show id.
		assertEquals("s1000102", DBManager.readStations(home, "sta_history").station_ar.get(0).id);
	}
}
