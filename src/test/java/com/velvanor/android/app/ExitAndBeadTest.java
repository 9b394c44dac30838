/*
 * Covers the exit flow and the Bead ad managers. ExitGuard is set up with an exit unit and the
 * Bead ExitManager. After a no-fill, present logs a Bead show and opens an AlertDialog whose
 * buttons reach the callback, or finish the activity when the callback is null. The second test
 * runs OptionalManager's start, show and finish with no ad, then checks AltBead's routing by
 * default locale. Under US the delegate handles prepare and show; under JAPAN Bead loads the exit
 * id itself and reports unprepared. setUp saves the default locale, and tearDown restores it and
 * clears the AltBead delegate, since both are process-wide.
 */
package com.velvanor.android.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.velvanor.android.app.altbead.AltBead;
import com.velvanor.android.app.bead.EasyBead;
import com.velvanor.android.app.bead.ExitManager;
import com.velvanor.android.app.bead.OptionalManager;
import com.velvanor.android.app.exitad.ExitGuard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExitAndBeadTest {

	private Activity activity;
	private final List<String> events = new ArrayList<>();
	private Locale locale;

	@Before
	public void setUp() {
		// Saved so tearDown can restore the process-wide default that the second test changes.
		locale = Locale.getDefault();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
		// AltBead is a single shared instance, so a delegate set here would otherwise remain for
		// the next test.
		AltBead.getInstance().setDelegate(null);
	}

	@Test
	public void exitGuardWithoutAdAsksToExitAndCallsBack() {
		ExitManager exitBead = EasyBead.getExitManager();
		exitBead.start(activity, "bead-exit-id");
		ExitGuard guard = ExitGuard.getInstance();
		guard.setup(activity, "gms-exit-unit", exitBead);
		guard.prepare();
		shadowOf(Looper.getMainLooper()).idle(); // GMS: no fill
		ExitGuard.Callback callback = new ExitGuard.Callback() {
			public void onExit() { events.add("exit"); }
			public void onCancelled() { events.add("cancel"); }
		};

		guard.present(callback);
		// The Bead show is logged as soon as present is called, before any dialog button is used.
		assertTrue(lastLog("Bead").contains("show sid=bead-exit-id"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit Radio?", shadowOf(dialog).getMessage().toString());
		// Negative is the cancel choice; idling lets its callback run before the guard presents
		// again.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		guard.present(callback);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through its handler
		assertEquals("[cancel, exit]", events.toString());

		guard.present(null); // the default callback finishes the activity on exit
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void beadAdsStartAndShowWithNoAdAndNonJapaneseDevicesGoToTheAlternative() {
		OptionalManager optional = EasyBead.getOptionalManager();
		// start returns the bead it created under the key "top"; showAd then answers false because
		// nothing is loaded.
		assertNotNull(optional.start("top", activity, "bead-interstitial-id"));
		assertFalse("no ad", optional.showAd("top", activity, null));
		optional.finish("top");
		// finish removes the entry, so looking up the same key afterwards returns null.
		assertNull(optional.getBead("top"));

		AltBead alt = AltBead.getInstance();
		alt.setDelegate(alt.newDelegate(new AltBead.AltAdSystem() {
			public void prepareExit(Activity a) { events.add("alt prepare exit"); }
			// Calling onPresent inline puts "present" right after "alt show exit" in the events
			// list.
			public void showExit(Activity a, AltBead.ShowCallback cb) { events.add("alt show exit"); cb.onPresent(); }
			public void prepareOptional(Activity a) { events.add("alt prepare optional"); }
			public void showOptional(Activity a, AltBead.ShowCallback cb) { events.add("alt show optional"); }
		}));
		AltBead.ShowCallback cb = new AltBead.ShowCallback() {
			public void onUnprepared() { events.add("unprepared"); }
			public void onPresent() { events.add("present"); }
			public void onDismiss(boolean completed) { events.add("dismiss " + completed); }
		};
		// Under Locale.US each call goes to the alt delegate. Only prepareOptional is called here,
		// so the optional show never appears.
		Locale.setDefault(Locale.US);
		alt.prepareExit(activity, "bead-exit-id");
		alt.showExit(activity, cb);
		alt.prepareOptional("top", activity, "bead-interstitial-id");
		assertEquals("[alt prepare exit, alt show exit, present, alt prepare optional]", events.toString());

		events.clear();
		// Under Locale.JAPAN the delegate is skipped and Bead loads the exit id itself, which it
		// logs.
		Locale.setDefault(Locale.JAPAN);
		alt.prepareExit(activity, "bead-exit-jp");
		assertTrue(lastLog("Bead").contains("load sid=bead-exit-jp"));
		// Bead has nothing loaded, so the callback receives only onUnprepared and the delegate
		// records nothing.
		alt.showExit(activity, cb);
		assertEquals("Bead has no ad", "[unprepared]", events.toString());
	}

	private static String lastLog(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
	}
}
