/*
 * Tests the webkit helpers: a UrlFilter with an OpenInBrowserUrlHandler, the DefaultWebViewClient
 * built with its default filter, and DefaultWebChromeClient's progress reporting. Links and
 * progress values are passed straight to shouldOverrideUrlLoading and onProgressChanged. Browser
 * launches are read back as the started activities that Robolectric records.
 */
package com.velvanor.android.webkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.velvanor.android.webkit.sg.DefaultWebChromeClient;
import com.velvanor.android.webkit.sg.DefaultWebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebUtilitiesTest {

	@Test
	public void urlFilterOpensHttpsAndMarketLinksInTheBrowser() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WebView web = new WebView(activity);
		UrlFilter filter = new UrlFilter();
		// The filter consults the registered handler, which opens in the browser the links that
		// HttpsAndMarketUrlMatcher matches.
		filter.registerUrlHandler(new OpenInBrowserUrlHandler(activity, new HttpsAndMarketUrlMatcher()));

		// A plain http link is not matched, so it stays in the WebView and no activity starts.
		assertFalse(filter.shouldOverrideUrlLoading(web, "http://ad.example/ad?id=1"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A market link is matched and handled (true), and it opens as a VIEW intent carrying the
		// same data.
		assertTrue(filter.shouldOverrideUrlLoading(web, "market://details?id=net.ralronia.ffmpg.radio"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=net.ralronia.ffmpg.radio", intent.getDataString());
	}

	@Test
	public void defaultWebViewClientKeepsPlainPagesAndSendsTheRestOut() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WebView web = new WebView(activity);
		web.setWebViewClient(DefaultWebViewClient.webviewClientWithDefaultFilter(activity, true));
		// The client is read back through the shadow so the test can call it directly, as the
		// WebView would.
		android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();

		// Plain http stays in the view. Adding the #__external fragment sends the same page out to
		// the browser, with the URL unchanged.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://ad.example/page/help"));
		assertTrue(client.shouldOverrideUrlLoading(web, "http://ad.example/page/help#__external"));
		assertEquals("http://ad.example/page/help#__external", shadowOf(activity).getNextStartedActivity().getDataString());
		// An https link also goes to the browser.
		assertTrue(client.shouldOverrideUrlLoading(web, "https://ad.example/secure"));
		assertEquals("https://ad.example/secure", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	/** An activity with the window's progress bar, as a page-loading screen would request it. */
	public static class ProgressActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			setTheme(android.R.style.Theme_DeviceDefault_NoActionBar);
			// A window feature such as FEATURE_PROGRESS must be requested before setContentView,
			// so it comes ahead of super.onCreate and the content view.
			requestWindowFeature(Window.FEATURE_PROGRESS);
			super.onCreate(savedInstanceState);
			setContentView(new WebView(this));
		}
	}

	@Test
	public void defaultWebChromeClientShowsThePageProgressInTheWindow() {
		ProgressActivity activity = Robolectric.buildActivity(ProgressActivity.class).setup().get();
		WebView web = new WebView(activity);
		web.setWebChromeClient(new DefaultWebChromeClient(activity));

		shadowOf(web).getWebChromeClient().onProgressChanged(web, 45);

		int id = activity.getResources().getIdentifier("progress_horizontal", "id", "android");
		ProgressBar bar = (ProgressBar) activity.getWindow().getDecorView().findViewById(id);
		// Window progress runs from 0 to 10000, so a page progress of 45 out of 100 becomes 4500.
		assertEquals(4500, bar.getProgress());
	}
}
