/*
 * Checks that a MiddleflipSupport cancelled between prepare and present shows no AdPresentDialog
 * and never runs the task given to present. Host.settle allows time for anything present might do
 * before the shown dialogs and the task flag are checked.
 */
package my.ads;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import standin.Host;
import standin.StandInServer;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MiddleflipSupportTest {

	@Test
	public void aMiddleflipWithNoAdShowsNothingAndDoesNotRunTheAfterShownTask() {
		StandInServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MiddleflipSupport middleflip = new MiddleflipSupport(activity, true);
		middleflip.prepare();
		// Cancelling before present is the case under test.
		middleflip.cancel();
		final AtomicBoolean ran = new AtomicBoolean();
		middleflip.present(new Runnable() {
			@Override
			public void run() {
				ran.set(true);
			}
		}, 100L);
		Host.settle(3000);
		// Other dialogs may have been shown; only an AdPresentDialog would fail the test.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.getClass().getName(), d instanceof com.velvanor.android.interstitialad.AdPresentDialog);
		}
		assertFalse(ran.get());
	}
}
