/*
 * Checks that an application built from a MediatorWebConfig turns the host, web code and more-apps
 * page name into the expected help, about, more-apps and custom URIs, and into an empty tweet
 * intent URI. It also checks that opening a URI in the browser app starts a browsable VIEW intent.
 * The nested application is installed through @Config, which is why the cast of
 * RuntimeEnvironment.getApplication() succeeds.
 */
package com.velvanor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MediatorLinksTest.LinkApplication.class)
public class MediatorLinksTest {

	/** An application of the library: its mediator site and no banner ads. */
	public static class LinkApplication extends AbstractSGApplication {
		@Override
		protected MediatorWebConfig getMediatorWebConfig() {
			MediatorWebConfig config = new MediatorWebConfig();
			// These three values are the only inputs that the expected URIs below are built from.
			config.host = "ad.example";
			config.webCode = "radio01";
			config.moreAppsPageName = "apps";
			return config;
		}

		@Override
		protected BannerAdConfig getBannerAdConfig() {
			// With no banner config and advertising turned off, the test exercises only the link
			// methods.
			return null;
		}

		@Override
		public boolean isAdvertisementEnabled() {
			return false;
		}
	}

	@Test
	public void mediatorAndTwitterLinksAreBuiltAndOpenInTheBrowser() {
		LinkApplication app = (LinkApplication) RuntimeEnvironment.getApplication();

		// Help and about put the web code after the page name, giving /page/help/radio01, while
		// the more-apps page ends in morelink instead of the web code.
		assertEquals("http://ad.example/page/help/radio01", app.getMediatorHelpUri().toString());
		assertEquals("http://ad.example/page/about/radio01", app.getMediatorAboutUri().toString());
		assertEquals("http://ad.example/page/apps/morelink", app.getMoreAppsUri().toString());
		// The @appcode@ token in the path is replaced by the web code, so /app/@appcode@/news
		// becomes /app/radio01/news.
		assertEquals("http://ad.example/app/radio01/news", app.getMediatorWebUtil().buildMediatorUri("/app/@appcode@/news").toString());
		// With nothing to share, the tweet intent carries empty text, url and hashtags parameters.
		assertEquals("https://twitter.com/intent/tweet?text=&url=&hashtags=", app.getViralTwitterUri().toString());

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The true result means an activity was started. Robolectric records it instead of
		// launching it, so getNextStartedActivity can inspect it.
		assertTrue(app.openUriInBrowserApp(activity, app.getMoreAppsUri()));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals(Uri.parse("http://ad.example/page/apps/morelink"), intent.getData());
	}
}
