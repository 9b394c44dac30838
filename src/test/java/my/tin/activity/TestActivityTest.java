/*
 * Builds the activity class my.tin.activity.Test, written fully qualified because JUnit's Test
 * annotation is also imported, and checks that its action bar exists and has DISPLAY_USE_LOGO
 * among its display options.
 */
package my.tin.activity;

import android.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

	@Test
	public void testScreenShowsTheLogoInItsActionBar() {
		my.tin.activity.Test screen = Robolectric.buildActivity(my.tin.activity.Test.class).setup().get();
		ActionBar bar = screen.getActionBar();
		assertNotNull(bar);
		assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_USE_LOGO) != 0);
	}
}
