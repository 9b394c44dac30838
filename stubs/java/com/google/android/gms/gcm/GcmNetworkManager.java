// Stand-in for Google Play services GCM (not served): runs each scheduled task in this process once its execution window opens: creates the task's GcmTaskService, calls onRunTask on a worker thread, then destroys the service.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

import common.dbgutil.Loj;

public class GcmNetworkManager {
	private static final String TAG = "GcmNetworkManager";
	public static final int RESULT_SUCCESS = 0;

	private static GcmNetworkManager instance;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** Service class name + tag of the tasks waiting for their window. */
	private final Set<String> pending = new HashSet<String>();

	private GcmNetworkManager(Context context) {
		this.context = context;
	}

	public static synchronized GcmNetworkManager getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new GcmNetworkManager(app);
		}
		return instance;
	}

	/** As with Play services' default (no update of the current task), a task whose tag is already waiting for the same service is dropped. */
	public void schedule(final Task task) {
		final String key = task.service.getName() + "/" + task.tag;
		synchronized (pending) {
			if (!pending.add(key)) {
				Loj.d(TAG, "already scheduled, dropped: " + task);
				return;
			}
		}
		Loj.d(TAG, "schedule " + task);
		// The task runs at the window start regardless of its network, charging or persisted
		// settings; Play services waits for those conditions.
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				synchronized (pending) {
					pending.remove(key);
				}
				runTask(task);
			}
		}, task.getStartDelaySeconds() * 1000L);
	}

	private void runTask(final Task task) {
		final GcmTaskService service;
		try {
			service = task.service.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			Loj.e(TAG, "cannot create " + task.service.getName() + ": " + e);
			return;
		}
		service.attach(context);
		service.onCreate();
		final TaskParams params = new TaskParams(task.tag, task.extras != null ? new Bundle(task.extras) : new Bundle());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int result = service.onRunTask(params);
					Loj.d(TAG, "task " + task.tag + " done, result=" + result);
				} finally {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							service.onDestroy();
						}
					});
				}
			}
		}, "GcmTaskService-" + task.tag).start();
	}
}
