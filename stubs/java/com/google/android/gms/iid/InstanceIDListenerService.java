// Stand-in for Google Play services InstanceID (not served): a plain Service; a started intent with action com.google.android.gms.iid.InstanceID calls onTokenRefresh().
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {
	private static final String ACTION_INSTANCE_ID = "com.google.android.gms.iid.InstanceID";

	/** Called when the tokens have to be fetched again. */
	public void onTokenRefresh() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_INSTANCE_ID.equals(intent.getAction())) {
			onTokenRefresh();
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
