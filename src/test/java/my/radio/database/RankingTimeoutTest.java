/*
 * Fetches Jazz and Rock station lists through ReadHttp and writes them to the sta_ranking table
 * with DBManager. The rank_timestamp kept in TinyDB is moved to either side of
 * RANKING_STA_TIMEOUT_MILLIS to check isRankingRecordsTimeout. A second test wraps the station and
 * genre adapters to collect every lookup cursor they return, and checks that updateOrInsertTable
 * has closed each one.
 */
package my.radio.database;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import my.radio.shoutcast.ReadHttp;
import my.radio.shoutcast.SearchHelper;
import my.radio.shoutcast.Station;
import my.radio.shoutcast.Stations;
import my.util.TinyDB;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The ranking rows are kept for an hour: later answers add to them, after the hour they replace them. */
@RunWith(RobolectricTestRunner.class)
public class RankingTimeoutTest {

	@Test
	public void rankingRowsAreReplacedOnlyAfterAnHour() {
		StandInServer.start();
		Context ctx = RuntimeEnvironment.getApplication();
		Stations jazz = new ReadHttp().ReadShoutcastStations(SearchHelper.RADIO_GENRE_SEARCH_URL + "Jazz");
		Stations rock = new ReadHttp().ReadShoutcastStations(SearchHelper.RADIO_GENRE_SEARCH_URL + "Rock");

		// The first write stores the timestamp, so the rows count as fresh right after it.
		DBManager.writeStations(ctx, "sta_ranking", jazz, "", "", "");
		assertFalse(DBManager.isRankingRecordsTimeout(ctx));
		DBManager.writeStations(ctx, "sta_ranking", rock, "", "", "");
		// Within the timeout the Rock rows are added to the Jazz rows, so the count is the sum of
		// both lists.
		assertEquals(jazz.station_ar.size() + rock.station_ar.size(), DBManager.count(ctx, "sta_ranking"));

		TinyDB prefs = new TinyDB(ctx);
		// One minute short of the timeout: with the hour-long timeout the stamp is 59 minutes old,
		// so it has not yet timed out.
		prefs.putLong("rank_timestamp", System.currentTimeMillis() - DBManager.RANKING_STA_TIMEOUT_MILLIS + 60000);
		assertFalse(DBManager.isRankingRecordsTimeout(ctx));
		// One minute past the timeout: 61 minutes old, so it has timed out.
		prefs.putLong("rank_timestamp", System.currentTimeMillis() - DBManager.RANKING_STA_TIMEOUT_MILLIS - 60000);
		assertTrue(DBManager.isRankingRecordsTimeout(ctx));
		// A write after the timeout replaces the old rows and stores a new timestamp. Only Rock
		// remains, and the rows are fresh again.
		DBManager.writeStations(ctx, "sta_ranking", rock, "", "", "");
		assertEquals(rock.station_ar.size(), DBManager.count(ctx, "sta_ranking"));
		assertFalse(DBManager.isRankingRecordsTimeout(ctx));
	}

	@Test
	public void aSaveClosesItsLookupCursor() {
		Context ctx = RuntimeEnvironment.getApplication();
		final List<Cursor> lookups = new ArrayList<Cursor>();
		DBAdapterStation2 stations = new DBAdapterStation2(ctx) {
			@Override
			public Cursor getRecordByUrl(String table, String url) {
				// Calls the real lookup and keeps the cursor it returns, so the test can later
				// check whether the caller closed it.
				lookups.add(super.getRecordByUrl(table, url));
				return lookups.get(lookups.size() - 1);
			}
		};
		DBAdapterGenre2 genres = new DBAdapterGenre2(ctx) {
			@Override
			public Cursor getRecordBySid(String table, String sid) {
				lookups.add(super.getRecordBySid(table, sid));
				return lookups.get(lookups.size() - 1);
			}
		};
		Station station = new Station();
		station.name = "Smooth Jazz Cafe";
		station.url = "http://stream.radio.example/1000102";
		stations.open();
		genres.open();
		// Two rounds with the same station and genre, so the second round runs after the first has
		// already saved them.
		for (int i = 0; i < 2; i++) {
			stations.updateOrInsertTable("sta_favorite", "", "shoutcast", "", station);
			genres.updateOrInsertTable("gene_pri", "Jazz", "1", "0", "", "false");
		}
		// One lookup per call: 2 rounds times 2 adapters gives 4 cursors.
		assertEquals(4, lookups.size());
		for (Cursor c : lookups) {
			assertTrue(c.isClosed());
		}
		stations.close();
		genres.close();
	}
}
