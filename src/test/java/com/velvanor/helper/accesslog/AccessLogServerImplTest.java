/*
 * Checks that two access-log pings both succeed and that the second sends back the cookie the
 * first one set. Each ping is made by a new AccessLogServerImpl on the test application. Each
 * reports through a ResultListener that appends the answer body, or "error " plus the description,
 * to one shared list. await pumps the main looper until that list reaches the wanted size.
 */
package com.velvanor.helper.accesslog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccessLogServerImplTest {

	@Test
	public void accessLogPingsTheTrackerAndKeepsItsCookieForTheWebView() throws Exception {
		StandInServer.start();
		final List<String> results = new ArrayList<String>();
		AccessLogServer.ResultListener listener = new AccessLogServer.ResultListener() {
			public void onSuccess(AccessLogServer.Task task, String body) {
				results.add(body);
			}
			public void onError(AccessLogServer.Task task, AccessLogServer.Error error) {
				results.add("error " + error.getDescription());
			}
		};

		// The first ping's answer must be in before the cookie is read, so await(results, 1) comes
		// between them.
		new AccessLogServerImpl(RuntimeEnvironment.getApplication()).access(listener);
		await(results, 1);
		String cookie = CookieManager.getInstance().getCookie("tracker.example");
		new AccessLogServerImpl(RuntimeEnvironment.getApplication()).access(listener);
		await(results, 2);

		// Both entries must be the success body; a failure would appear as an entry starting with
		// "error ".
		assertEquals("[OK backflip.net.ralronia.ffmpg.radio, OK backflip.net.ralronia.ffmpg.radio]", results.toString());
		assertTrue(cookie, cookie.startsWith("visitor="));
		// the second ping sent the WebView's cookie, so the tracker kept its visitor
		assertEquals(cookie, CookieManager.getInstance().getCookie("tracker.example"));
	}

	/**
	 * Each round idles the main looper and then sleeps 25 ms. After 200 rounds (about 5 s) it
	 * gives up without failing, so a timeout shows up as a failing assertion in the caller.
	 */
	private static void await(List<String> results, int size) throws InterruptedException {
		for (int i = 0; i < 200 && results.size() < size; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}
}
