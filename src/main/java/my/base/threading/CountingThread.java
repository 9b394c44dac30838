/*
 * Counts from 0 to 1000 on its own thread, posting each value as a byte-array message to
 * ThreadingActivity.UIupdater once per second.
 */
package my.base.threading;

import common.dbgutil.Loj;

public class CountingThread extends Thread {
	Boolean cancel = false;

	public CountingThread() {

	}

	@Override
	public void run() {
		for (int i = 0; i <= 1000; i ++) {
			ThreadingActivity.UIupdater.obtainMessage(0,
					String.valueOf(i).getBytes()).sendToTarget();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Loj.d("Threading", e.getLocalizedMessage());
			}
			// The flag is read only after the sleep, so a cancel lands up to one second late.
			if (cancel)	break;
		}
	}
	public void cancel() {
		cancel = true;
		Loj.d("CountringThread", "Thread cancelled");
	}
}
