package my.radio.database;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import my.radio.shoutcast.ReadHttp;
import my.radio.shoutcast.SearchHelper;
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

		DBManager.writeStations(ctx, "sta_ranking", jazz, "", "", "");
		assertFalse(DBManager.isRankingRecordsTimeout(ctx));
		DBManager.writeStations(ctx, "sta_ranking", rock, "", "", "");
		assertEquals(jazz.station_ar.size() + rock.station_ar.size(), DBManager.count(ctx, "sta_ranking"));

		TinyDB prefs = new TinyDB(ctx);
		prefs.putLong("rank_timestamp", System.currentTimeMillis() - DBManager.RANKING_STA_TIMEOUT_MILLIS + 60000);
		assertFalse(DBManager.isRankingRecordsTimeout(ctx));
		prefs.putLong("rank_timestamp", System.currentTimeMillis() - DBManager.RANKING_STA_TIMEOUT_MILLIS - 60000);
		assertTrue(DBManager.isRankingRecordsTimeout(ctx));
		DBManager.writeStations(ctx, "sta_ranking", rock, "", "", "");
		assertEquals(rock.station_ar.size(), DBManager.count(ctx, "sta_ranking"));
		assertFalse(DBManager.isRankingRecordsTimeout(ctx));
	}
}
