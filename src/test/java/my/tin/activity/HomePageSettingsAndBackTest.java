/*
 * Checks the home screen's Settings entry and its Back handling. The settings test opens
 * SettingsActivity from drawer position 9, clicks each preference row once, and reads autosave and
 * retrievealbumart from the default preferences with defaults opposite to the expected values, so
 * both must have been written. The Back tests call onKeyDown directly: unlocked, Back shows an
 * exit confirmation whose negative button keeps the activity and whose positive button finishes
 * it; locked, Back finishes at once with no dialog.
 */
package my.tin.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ListView;

import net.ralronia.ffmpg.radio.activity.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import my.base.activity.ADCompatActivity;
import my.util.PreferenceUtil;
import standin.Host;
import standin.StandInServer;
import unnamed.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePageSettingsAndBackTest {

	@Before
	public void setUp() {
		StandInServer.start();
	}

	/**
	 * Returns the controller rather than the activity so a test can pause and resume it.
	 */
	private static ActivityController<HomePageActivity> home() {
		ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class,
				new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), HomePageActivity.class)).setup();
		Host.settle(3000);
		return controller;
	}

	private static void back(HomePageActivity home) {
		// the activity's own handling of the Back key (the window passes it on to onKeyDown)
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.settle(500);
	}

	/** The exit confirmation among the dialogs shown (the start may show a pull notification too). */
	private static AlertDialog exitDialog(HomePageActivity home) {
		AlertDialog found = null;
		// getShownDialogs includes dialogs already dismissed, so isShowing and the message filter
		// them out; the last match wins and null means none is up.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing()
					&& home.getString(R.string.exitad_confirm_message).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				found = (AlertDialog) d;
			}
		}
		return found;
	}

	@Test
	public void settingsFromTheSideMenuEditTheKeysTheCodeReads() {
		HomePageActivity home = home().get();
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		drawer.performItemClick(drawer.getChildAt(9), 9, 9);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		ListView list = settings.getListView();
		// Every row is clicked once; the checks below expect that to flip autosave to false and
		// retrievealbumart to true.
		for (int i = 0; i < list.getCount(); i++) {
			list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
		}
		// read where the code reads them: default prefs, autosave default true, retrievealbumart default false
		assertFalse(PreferenceManager.getDefaultSharedPreferences(home).getBoolean("autosave", true));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(home).getBoolean("retrievealbumart", false));
	}

	@Test
	public void leaveWithBackShowsTheExitDialogAfterTheAdsKeepsTheStackAndExitFinishes() throws Exception {
		ActivityController<HomePageActivity> controller = home();
		HomePageActivity home = controller.get();
		assertFalse(PreferenceUtil.isCacheLocked(home));
		// Pausing writes the screen stack to MyScreenPrefs as JSON, newest first: the pushed
		// SCREEN_TIMES_STA before SCREEN_OP_MENU; resume reads it back as two entries with the
		// pushed one on top.
		home.pushScreen(new my.radio.struct.ScreenSpec(ADCompatActivity.SCREEN_TIMES_STA));
		controller.pause();
		assertEquals("[{\"screen\":" + ADCompatActivity.SCREEN_TIMES_STA + "},{\"screen\":" + ADCompatActivity.SCREEN_OP_MENU + "}]",
				home.getSharedPreferences("MyScreenPrefs", 0).getString("stack", null));
		controller.resume();
		Host.settle(500);
		assertEquals(2, home.mScreenStack.size());
		assertEquals(ADCompatActivity.SCREEN_TIMES_STA, home.mScreenStack.peek().getScreen());

		back(home);
		// The negative button closes the dialog and leaves the activity running, so the second
		// Back below needs a new dialog.
		exitDialog(home).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.settle(500);
		assertFalse(home.isFinishing());
		assertNull(exitDialog(home));

		back(home);
		exitDialog(home).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(500);
		assertTrue(home.isFinishing());
	}

	@Test
	public void backWhenLockedFinishesAtOnceWithoutTheExitDialog() {
		HomePageActivity home = home().get();
		// The lock is set after launch, so Back reads it when the key arrives, not only at start.
		PreferenceUtil.setCacheLocked(home, true);
		back(home);
		assertTrue(home.isFinishing());
		assertNull(exitDialog(home));
	}
}
