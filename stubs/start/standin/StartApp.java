/*
 * The start: runs the app in its host here (Robolectric) with the stand-in server up. It launches
 * the launcher activity the way Android does, goes on to the home screen, prints the texts it shows
 * and writes PNG screenshots under target/screens/. Run: mvn -q test -Dtest=StartApp
 */
package standin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import my.tin.activity.HomePageActivity;

import unnamed.R;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

	@BeforeClass
	public static void server() {
		// up before the application is created: its onCreate runs the lock check against it
		StandInServer.start();
	}

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
		// Only the first launcher activity found is started, while a device's launcher lists each
		// one.
		String name = found.get(0).activityInfo.name;
		System.out.println("launcher activity: " + name);
		launcher.setClassName(RuntimeEnvironment.getApplication(), name);
		@SuppressWarnings("unchecked")
		ActivityController<? extends Activity> controller =
				Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), launcher).setup();
		Activity home = controller.get();
		Host.settle(8000);
		System.out.println("home screen shows: " + Host.texts(home.getWindow().getDecorView()));
		System.out.println("screenshot: " + Host.screenshot(home, "home"));

		DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
		drawer.openDrawer(GravityCompat.START);
		Host.settle(500);
		System.out.println("side menu shows: " + Host.texts(home.findViewById(R.id.left_drawer)));
		System.out.println("screenshot: " + Host.screenshot(home, "home-drawer"));

		// the user taps "Genre" in the side menu: the Genre tab fetches and lists the primary genres
		ListView menu = (ListView) home.findViewById(R.id.left_drawer);
		int genre = Arrays.asList(home.getResources().getStringArray(R.array.home_side_menu)).indexOf(home.getString(R.string.home_op_genre));
		menu.performItemClick(menu.getChildAt(genre - menu.getFirstVisiblePosition()), genre, menu.getItemIdAtPosition(genre));
		ListView genres = null;
		for (int i = 0; i < 40 && (genres == null || genres.getAdapter() == null || genres.getAdapter().isEmpty()); i++) {
			// the fetch runs on the search service's own worker thread
			Host.settle(250);
			genres = (ListView) ((HomePageActivity) home).mSlidingTabsColorsFragment.getTabs().get(genre - 2).getBaseFragment().getView().findViewById(R.id.listV_genre);
		}
		// a second passes, as on a device, so the pager and the tab strip finish their scroll
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Host.settle(500);
		System.out.println("Genre tab shows: " + Host.texts(genres));
		System.out.println("screenshot: " + Host.screenshot(home, "home-genre"));
		controller.pause().stop().destroy();
	}
}
