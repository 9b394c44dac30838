/*
 * Launches the home screen from a launcher intent and checks what the start builds: the stored
 * cache lock, the lock and notification requests in the server log, the toolbar title, ten
 * side-menu entries, six tabs, and the player and ad fragments. The side-menu test maps entries 2
 * to 7 onto tabs 0 to 5 and entries 1, 8 and 9 onto started activities; the last test checks that
 * a denied storage permission is not requested again after pause and resume. The server is started
 * once for the whole class, before any activity.
 */
package my.tin.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.ralronia.ffmpg.radio.activity.MediaPlayerActivity;
import net.ralronia.ffmpg.radio.activity.RadioKeywActivity;
import net.ralronia.ffmpg.radio.activity.SettingsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import my.radio.database.DBGenreManager;
import my.util.PreferenceUtil;
import standin.Host;
import standin.StandInServer;
import unnamed.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

	@BeforeClass
	public static void server() {
		// up before the application starts, so the start's lock check reaches it
		StandInServer.start();
	}

	private static HomePageActivity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() takes the activity through create, start, postCreate, resume and visible before
		// Host.settle(3000) runs.
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, main).setup().get();
		Host.settle(3000);
		return home;
	}

	@Test
	public void startTheAppShowsTheHomeScreenAndFillsTheGenreTab() {
		HomePageActivity home = launch();

		// the lock check ran at the application's start and its answer is stored as the cache lock
		assertTrue(PreferenceUtil.getPreferences(home).contains("radioCacheLocked"));
		// contains shows the lock answer was written at all; isCacheLocked then shows it was
		// stored as unlocked.
		assertFalse(PreferenceUtil.isCacheLocked(home));
		assertTrue(StandInServer.requests().toString().contains("/lock?package=net.ralronia.ffmpg.radio"));
		// allowed: the notifications are pulled
		assertTrue(StandInServer.requests().toString().contains("/notification/"));

		assertEquals(home.getString(R.string.app_name), title(home));
		assertEquals(10, home.mDrawerList.getAdapter().getCount());
		assertEquals(Arrays.asList("Bookmark", "Local", "History", "Ranking", "Genre", "Era"),
				Host.texts(home.findViewById(R.id.sliding_tabs)));
		assertNotNull(home.getSupportFragmentManager().findFragmentById(R.id.home_player_fragment));
		assertNotNull(home.getSupportFragmentManager().findFragmentById(R.id.fragment_home_ad));

		// the Genre tab, chosen in the tab strip, lists the directory's primary genres
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		((android.view.ViewGroup) ((android.view.ViewGroup) home.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(4).performClick();
		// The strip's first child holds one view per tab, so clicking its child 4 is how a user
		// picks Genre, and the pager must follow to item 4.
		assertEquals(4, pager.getCurrentItem());
		ListView genres = (ListView) home.mSlidingTabsColorsFragment.getTabs().get(4).getBaseFragment().getView().findViewById(R.id.listV_genre);
		// At most 40 rounds of 250 ms, about 10 s, stopping as soon as the adapter has rows.
		for (int i = 0; i < 40 && (genres.getAdapter() == null || genres.getAdapter().isEmpty()); i++) {
			// the fetch runs on the search service's own worker thread
			Host.settle(250);
		}
		// The row count equals the genres in the gene_pri table, so the list shows what the fetch
		// stored.
		assertEquals(DBGenreManager.readGenres(home, "gene_pri").size(), genres.getAdapter().getCount());
		assertTrue(genres.getAdapter().getCount() > 0);
	}

	@Test
	public void sideMenuSelectsTabsAndOpensScreens() {
		HomePageActivity home = launch();
		ListView menu = home.mDrawerList;
		// a row made for the outline slot (0), then reused for another entry, shows that entry
		View reused = menu.getAdapter().getView(0, null, menu);
		assertEquals(View.VISIBLE, menu.getAdapter().getView(3, reused, menu).findViewById(R.id.sideOpText).getVisibility());
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		// Menu positions run two ahead of tabs: 2 selects tab 0 and 7 selects tab 5, each setting
		// the toolbar title from mDrawerItems at that position and leaving the entry checked.
		for (int position = 2; position <= 7; position++) {
			click(menu, position);
			assertEquals(position - 2, home.mSlidingTabsColorsFragment.mSlidingTabLayout.getSelectedIndex());
			assertEquals(position - 2, pager.getCurrentItem());
			assertEquals(home.mDrawerItems[position], title(home));
			assertEquals(position, menu.getCheckedItemPosition());
		}
		Class<?>[] opened = {RadioKeywActivity.class, MediaPlayerActivity.class, SettingsActivity.class};
		int[] positions = {1, 8, 9};
		for (int i = 0; i < positions.length; i++) {
			// Cleared before each click so getNextStartedActivity returns the activity this click
			// started.
			shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
			click(menu, positions[i]);
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(opened[i].getName(), started.getComponent().getClassName());
			assertEquals(home.mDrawerItems[positions[i]], title(home));
			assertEquals(positions[i], menu.getCheckedItemPosition());
		}
	}

	@Test
	public void storagePermissionDeniedIsNotAskedAgainOnEveryResume() {
		org.robolectric.android.controller.ActivityController<HomePageActivity> controller = Robolectric.buildActivity(
				HomePageActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		Host.settle(1000);
		HomePageActivity home = controller.get();
		// The request made at start; identity with the request seen after pause and resume shows
		// that no new request was made.
		Object asked = shadowOf(home).getLastRequestedPermission();
		assertNotNull(asked);
		home.onRequestPermissionsResult(100, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
				new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
		// the permission dialog pauses and resumes the screen
		controller.pause().resume();
		assertTrue(asked == shadowOf(home).getLastRequestedPermission());
	}

	private static CharSequence title(HomePageActivity home) {
		return ((Toolbar) home.findViewById(R.id.toolbar)).getTitle();
	}

	/**
	 * Opens the drawer, clicks with a row the adapter builds, and afterwards requires the drawer
	 * closed, so each menu action also checks that the drawer shuts.
	 */
	private static void click(ListView menu, int position) {
		HomePageActivity home = (HomePageActivity) menu.getContext();
		home.mDrawerLayout.openDrawer(menu);
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, menu.getAdapter().getItemId(position));
		Host.settle(300);
		assertFalse(home.mDrawerLayout.isDrawerOpen(menu));
	}
}
