package common.dbgutil;

import android.util.Log;

/**
 * The project's log wrapper. With no tag, the calling class's simple name is the tag; with no
 * message, the calling method's name is logged. A null message is logged as "null".
 */
public final class Loj {

	private Loj() {
	}

	public static void d() {
		StackTraceElement caller = caller();
		Log.d(tagOf(caller), caller.getMethodName());
	}

	public static void d(String msg) {
		Log.d(tagOf(caller()), String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	private static StackTraceElement caller() {
		// Frame 0 is this method, 1 is d() or d(String), and 2 is their caller. This holds only
		// when caller() is called straight from a public method.
		return new Throwable().getStackTrace()[2];
	}

	private static String tagOf(StackTraceElement caller) {
		String name = caller.getClassName();
		// "a.b.Foo" gives "Foo". A name with no dot gives lastIndexOf -1, so the whole name is
		// kept. A nested class keeps its "Outer$Inner" form.
		return name.substring(name.lastIndexOf('.') + 1);
	}
}
