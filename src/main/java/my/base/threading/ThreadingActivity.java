package my.base.threading;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import common.dbgutil.Loj;

/**
 * Receives CountingThread's counts on the main thread through UIupdater.
 */
public class ThreadingActivity extends Activity {

	/**
	 * Each message carries one count as the bytes of its decimal text.
	 */
	public static Handler UIupdater = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Any other obj is ignored. The bytes are decoded with the platform default charset;
			// decimal digits decode the same in it.
			if (msg.obj instanceof byte[]) {
				Loj.d("Threading", "count " + new String((byte[]) msg.obj));
			}
		}
	};
}
