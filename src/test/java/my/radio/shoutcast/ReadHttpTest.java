/*
 * Calls ReadHttp with directory URLs whose answers don't fit the method called and checks the
 * error field each refusal leaves: 101 for stations read from a genre list, 201 for genres read
 * from the ranking, 100 for a keyword search answered with 400, and 0 again after a good read. The
 * service test starts SearchService2 with such a URL and checks that the bundle sent to its
 * ResultReceiver carries the error and the table name while that table stays empty.
 */
package my.radio.shoutcast;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import my.radio.database.DBManager;
import my.radio.service.SearchService2;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Directory answers that the XML models refuse, and what the search service sends back then. */
@RunWith(RobolectricTestRunner.class)
public class ReadHttpTest {

	@Before
	public void server() {
		StandInServer.start();
	}

	@Test
	public void refusedDirectoryAnswersGiveTheirErrorCodes() {
		ReadHttp http = new ReadHttp();
		// a genre list where stations are expected, and stations where genres are expected
		assertNull(http.ReadShoutcastStations(SearchHelper.GENRES_PRIMARY_SEARCH_URL));
		assertEquals(101, http.error);
		assertNull(http.ReadShoutcastGenres(SearchHelper.RADIO_RANKING_URL));
		assertEquals(201, http.error);
		// a search without its keyword: the directory answers 400
		assertNull(http.ReadShoutcastStations(SearchHelper.RADIO_KW_SEARCH_URL));
		assertEquals(100, http.error);
		// and a good answer resets the code
		assertEquals(3, http.ReadShoutcastStations(SearchHelper.RADIO_GENRE_SEARCH_URL + "Jazz").station_ar.size());
		assertEquals(0, http.error);
	}

	@Test
	public void theLocalRadioPageIsReadAndParsed() {
		ReadHttp http = new ReadHttp();
		// The URL comes from the app's string resources, the same address the Local tab's WebView
		// loads.
		assertNotNull(http.ReadShoutcastLocalStations(RuntimeEnvironment.getApplication().getString(unnamed.R.string.parameter_local_radio_url)));
		assertEquals(0, http.error);
	}

	@Test
	public void searchServiceSendsTheErrorBackAndStoresNothing() throws Exception {
		// The latch and one-slot array carry the bundle out of onReceiveResult; with a null
		// Handler the receiver is called on the sending thread, and await gives it up to 20 s.
		final CountDownLatch answered = new CountDownLatch(1);
		final Bundle[] answer = new Bundle[1];
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchService2.class)
				.putExtra("req_type", "shoutcast-stations").putExtra("table", "sta_category").putExtra("background", true)
				.putExtra("service_url", SearchHelper.GENRES_PRIMARY_SEARCH_URL)
				.putExtra("receiver", new ResultReceiver(null) {
					@Override
					protected void onReceiveResult(int resultCode, Bundle data) {
						answer[0] = data;
						answered.countDown();
					}
				});
		Robolectric.buildService(SearchService2.class, intent).create().startCommand(0, 1);
		assertTrue(answered.await(20, TimeUnit.SECONDS));

		// The error number arrives as a string, so it is compared with "101", not with the int
		// 101.
		assertEquals("101", answer[0].getString("error_no"));
		assertEquals("sta_category", answer[0].getString("table"));
		assertEquals(0, DBManager.count(RuntimeEnvironment.getApplication(), "sta_category"));
	}
}
