// Stand-in for Google Play services GCM (not served): base of the services that run tasks scheduled with GcmNetworkManager; the stand-in manager creates them itself.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {
	/** Called by GcmNetworkManager on a fresh instance before onCreate(). */
	void attach(Context base) {
		attachBaseContext(base);
	}

	/** Runs on a worker thread; returns a GcmNetworkManager.RESULT_* code. */
	public abstract int onRunTask(TaskParams params);

	/** Tasks are handed over by GcmNetworkManager in this process, not through a binding. */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
