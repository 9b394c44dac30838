/*
 * The app's host here: Robolectric stands in for an Android device. These helpers do what the
 * device would do between the app's calls: run the services the app starts, let the main looper
 * and the background workers finish, and show what a screen displays (texts and a PNG).
 */
package standin;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public final class Host {

	private static final List<ServiceController<? extends Service>> running = new ArrayList<>();
	private static int starts;

	private Host() {
	}

	/** Runs the main looper, and each service the app starts, until nothing is left to do or millis pass. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		int quiet = 0;
		while (System.currentTimeMillis() < end && quiet < 6) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean started = runStartedServices();
			if (started || !shadowOf(Looper.getMainLooper()).isIdle()) {
				quiet = 0;
			} else {
				quiet++;
			}
			sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done answers true (background work has answered), 10 s at most. */
	public static void waitFor(java.util.function.BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			settle(200);
		}
	}

	/** Lets ms of device time pass on the main looper. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	/** A finger's tap on the view. */
	public static void tap(View v) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/**
	 * Starts each service the app asked for with startService, as Android would: a running
	 * instance (created, not stopped) gets the new intent in onStartCommand; one that stopped
	 * itself, or none yet, is created anew first.
	 */
	@SuppressWarnings("unchecked")
	public static boolean runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		boolean any = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// An intent without a component is dropped silently; Android throws on such an intent
			// for apps targeting Android 5 or later.
			if (intent.getComponent() == null) {
				continue;
			}
			try {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				ServiceController<? extends Service> controller = runningController(app, cls);
				if (controller == null) {
					controller = Robolectric.buildService(cls, intent).create();
					running.add(controller);
				} else {
					controller.withIntent(intent);
				}
				// Start ids come from one counter shared by all services, where Android numbers
				// each service's starts separately; each start still gives a service a larger id
				// than its last, so stopSelf(startId) matches only the latest.
				controller.startCommand(0, ++starts);
				any = true;
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return any;
	}

	/** The controller of this application's running (not self-stopped) instance of cls, or null. */
	private static ServiceController<? extends Service> runningController(Application app, Class<? extends Service> cls) {
		for (ServiceController<? extends Service> c : running) {
			Service s = c.get();
			if (s.getClass() == cls && s.getApplication() == app && !shadowOf(s).isStoppedBySelf()) {
				return c;
			}
		}
		return null;
	}

	/** The last started instance of a service class that runStartedServices created, or null. */
	public static <T extends Service> T running(Class<T> cls) {
		for (int i = running.size() - 1; i >= 0; i--) {
			Service s = running.get(i).get();
			if (cls.isInstance(s)) {
				return cls.cast(s);
			}
		}
		return null;
	}

	/** The texts shown in the view tree, in drawing order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				out.add(t.toString());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into target/screens/NAME.png and returns the file. */
	public static File screenshot(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		// Robolectric draws no frames by itself: a first frame lets what scrolls on draw (a pager
		// moving to a page, and the tab strip that follows it) reach its place, the second is kept
		root.draw(new Canvas(bitmap));
		bitmap.eraseColor(0);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
