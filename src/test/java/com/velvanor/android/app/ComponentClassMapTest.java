/*
 * Checks ComponentClassMap, which maps activity and service classes to the classes used in their
 * place, through the CCM helpers, and checks the run-once guard of TaskOnInstallation. setup
 * receives the application and an extra package pattern. Lookups are then compared for manifest
 * components inside and outside the package and the pattern. Mappings added through a SetupHelper
 * and CCM.mapService change what later lookups return. The second test runs an install task twice
 * against one preference key and counts the runs.
 */
package com.velvanor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.regex.Pattern;

import my.tin.activity.HomePageActivity;
import my.tin.service.LocalRadioService;
import my.tin.service.RankingService;
import net.ralronia.ffmpg.radio.activity.MediaPlayerActivity;
import net.ralronia.ffmpg.radio.activity.SettingsActivity;
import unnamed.PlaybackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComponentClassMapTest {

	@Test
	public void overridesAreFoundAmongTheManifestsActivitiesAndServices() throws Exception {
		ComponentClassMap map = ComponentClassMap.getInstance();
		// The pattern widens lookup to components under my.tin, which lie outside the app's own
		// package.
		map.setup(RuntimeEnvironment.getApplication(), new Pattern[] { Pattern.compile("my\\.tin\\..*") });

		// manifest components of the package, or of the extra pattern, map to themselves
		assertEquals(MediaPlayerActivity.class, CCM.activity(MediaPlayerActivity.class));
		assertEquals(HomePageActivity.class, CCM.activity(HomePageActivity.class));
		assertEquals(RankingService.class, CCM.service(RankingService.class));
		// declared, but outside the package and the pattern; and not declared at all
		assertNull(CCM.service(PlaybackService.class));
		// A class the manifest does not declare returns null rather than itself.
		assertNull(CCM.activity(android.app.Activity.class));

		// The helper prefixes this package to short names, so "SettingsActivity" becomes the
		// SettingsActivity class checked below.
		CCM.SetupHelper helper = CCM.newSetupHelper(map, "net.ralronia.ffmpg.radio.activity");
		helper.activity("SettingsActivity", MediaPlayerActivity.class);
		CCM.mapService(RankingService.class, LocalRadioService.class);
		assertEquals(SettingsActivity.class, CCM.activity(MediaPlayerActivity.class));
		assertEquals(LocalRadioService.class, CCM.service(RankingService.class));
	}

	@Test
	public void taskOnInstallationRunsOnce() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("install", Context.MODE_PRIVATE);
		// A one-element array lets the anonymous Runnable increment a counter owned by the
		// enclosing method.
		final int[] runs = new int[1];
		Runnable install = new Runnable() {
			public void run() {
				runs[0]++;
			}
		};
		TaskOnInstallation.performTaskOnFirstInstallation(prefs, "firstRun", install);
		TaskOnInstallation.performTaskOnFirstInstallation(prefs, "firstRun", install);

		assertEquals(1, runs[0]);
		// The key holds true after the first run, and that stored value is what makes the second
		// call skip the task.
		assertEquals(true, prefs.getBoolean("firstRun", false));
	}
}
