/*
 * Drives the home icon ad view and the install-tracking splash against the server that
 * StandInServer runs. The first test loads the ad page and fetches it by hand, because
 * Robolectric's WebView loads nothing. It then calls the view's WebViewClient directly to check
 * visibility, which links leave for the browser, and the order of listener events. The second test
 * launches the splash three times. Tracking must send the browser to the install start page once,
 * the splash must wait for the return link, and later launches must simply schedule the splash.
 */
package com.velvanor.android.homeiconad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvanor.android.app.splash.AbsStandardSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeIconAdTest {

	@Test
	public void homeIconAdLoadsThePageAndSendsOutsideLinksToTheBrowser() throws IOException {
		StandInServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> events = new ArrayList<>();
		// The package id given here becomes the id parameter of the ad URL, and it is the app the
		// ad page must leave out.
		HomeIconAdView view = new HomeIconAdView(activity, "net.ralronia.ffmpg.radio");
		view.setListener(new HomeIconAdViewListener() {
			public void onLoadAd(HomeIconAdView v) { events.add("load"); }
			public void onFailedToLoadAd(HomeIconAdView v, String description) { events.add("fail"); }
			public void onLeaveApplication(HomeIconAdView v) { events.add("leave"); }
		});
		view.load();
		WebView web = view.getWebView();
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://ralronia.net/ad?id=net.ralronia.ffmpg.radio", url);
		String page = fetch(url); // what the WebView gets (Robolectric's WebView fetches nothing)
		assertTrue(page, page.contains("market://details?id=net.ralronia.ffmpg.tv"));
		// The trailing quote limits the match to an id that ends exactly in the own package, so
		// longer ids sharing that prefix do not count.
		assertFalse("not its own app", page.contains("id=net.ralronia.ffmpg.radio\""));

		WebViewClient client = shadowOf(web).getWebViewClient();
		// Finishing the page must make the WebView visible.
		client.onPageFinished(web, url);
		assertEquals(View.VISIBLE, web.getVisibility());
		// A link on the ad's own host stays in the WebView (false). A market link is taken over
		// (true), opened as a browsable VIEW intent, and reported as leave.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://ralronia.net/ad?id=x&page=2"));
		assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=net.ralronia.ffmpg.tv"));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals("[load, leave]", events.toString());

		// a failed load, then one that succeeds: the ad shows and reports again
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", url);
		// The finish that follows onReceivedError adds no load event, only fail. A fresh load()
		// followed by another finish reports load again, giving load, leave, fail, load.
		client.onPageFinished(web, url);
		view.load();
		client.onPageFinished(web, url);
		assertEquals("[load, leave, fail, load]", events.toString());
	}

	/** A splash that opts in to the install tracking (the caller's part). */
	public static class TrackingSplash extends AbsStandardSplashActivity {
		@Override
		protected void track() {
			// Calling the real tracker from track is what opts this splash in to install tracking.
			reallyRunOpenXTracker();
		}

		@Override
		protected String getHomeIconAppId() {
			return "hi-radio";
		}

		@Override
		public Intent newIntentToStartMainActivity() {
			return new Intent(this, Activity.class);
		}
	}

	@Test
	public void installTrackedOnceThroughTheBrowserThenTheSplashGoesOn() throws IOException {
		StandInServer.start();
		StandInServer.clearRequests();
		// On the first launch nothing has been tracked yet, so the splash starts the browser
		// instead of scheduling its normal run.
		TrackingSplash first = Robolectric.buildActivity(TrackingSplash.class).setup().get();
		Intent browser = shadowOf(first).getNextStartedActivity();
		assertEquals("http://ad.vendor.example/start/?id=hi-radio", browser.getDataString());
		assertTrue("the splash waits for the return", first.isFinishing());
		// No scheduler exists while the splash finishes to wait for the return.
		assertNull(first.getSplashActivityScheduler());
		String page = fetch(browser.getDataString()); // the browser's part
		// The page served to the browser carries a link back to the app's homeiconret address.
		assertTrue(page, page.contains("://homeiconret"));

		Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("hi-radio://homeiconret"));
		// Launched by the return link, the splash schedules its normal run and starts no further
		// tracking.
		TrackingSplash returned = Robolectric.buildActivity(TrackingSplash.class, back).setup().get();
		assertTrue(returned.getSplashActivityScheduler() != null);
		assertNull("no second tracking", shadowOf(returned).getNextStartedActivity());

		// A plain launch afterwards also skips tracking, so the tracked state outlives the
		// activity instance.
		TrackingSplash later = Robolectric.buildActivity(TrackingSplash.class).setup().get();
		assertTrue(later.getSplashActivityScheduler() != null);
		assertNull(shadowOf(later).getNextStartedActivity());
		// Counts requests to the tracker's /start path. The clearRequests call at the top keeps
		// requests from earlier tests out of this count.
		long installs = StandInServer.requests().stream().filter(r -> r.startsWith("ad.vendor.example /start")).count();
		assertEquals(1, installs);
	}

	/**
	 * Reads the whole body of a URL as UTF-8. This does the fetching that the WebView and the
	 * browser do not do under Robolectric.
	 */
	private static String fetch(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
