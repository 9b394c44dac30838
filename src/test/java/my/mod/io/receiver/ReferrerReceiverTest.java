/*
 * Sends the install-referrer broadcast to this package and checks that its referrer extra is saved
 * unchanged under "referrer" in the default shared preferences.
 */
package my.mod.io.receiver;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {

	@Test
	public void installReferrerBroadcastIsStored() {
		String referrer = "utm_source=store&utm_content=radio";
		// setPackage limits delivery to this app's own receivers.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("referrer", referrer));
		// Broadcast delivery is queued on the main looper, so the looper is idled before the
		// stored value is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(referrer, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("referrer", null));
	}
}
