// Stand-in for Google Play services GCM (not served): a task for GcmNetworkManager, naming the GcmTaskService that runs it.
package com.google.android.gms.gcm;

import android.os.Bundle;

public abstract class Task {
	final Class<? extends GcmTaskService> service;
	final String tag;
	final Bundle extras;
	final int requiredNetwork;
	final boolean requiresCharging;
	final boolean persisted;

	Task(Class<? extends GcmTaskService> service, String tag, Bundle extras,
			int requiredNetwork, boolean requiresCharging, boolean persisted) {
		if (service == null) {
			throw new IllegalArgumentException("Must provide an endpoint for this task by calling setService(ComponentName).");
		}
		// Tag length is not limited here; Play services rejects tags longer than 100 characters.
		if (tag == null) {
			throw new IllegalArgumentException("Must provide a tag for this task.");
		}
		this.service = service;
		this.tag = tag;
		this.extras = extras;
		this.requiredNetwork = requiredNetwork;
		this.requiresCharging = requiresCharging;
		this.persisted = persisted;
	}

	/** Seconds from scheduling after which the task may run. */
	abstract long getStartDelaySeconds();
}
