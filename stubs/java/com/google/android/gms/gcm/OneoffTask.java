// Stand-in for Google Play services GCM (not served): a task run once, inside an execution window in seconds from scheduling.
package com.google.android.gms.gcm;

import android.os.Bundle;

public class OneoffTask extends Task {
	private final long windowStart;
	private final long windowEnd;

	private OneoffTask(Builder b) {
		super(b.service, b.tag, b.extras, b.requiredNetwork, b.requiresCharging, b.persisted);
		// A window whose start equals its end passes here; Play services requires the start to be
		// less than the end.
		if (b.windowStart < 0 || b.windowEnd < b.windowStart) {
			throw new IllegalArgumentException("Must specify a valid execution window: " + b.windowStart + " to " + b.windowEnd);
		}
		this.windowStart = b.windowStart;
		this.windowEnd = b.windowEnd;
	}

	@Override
	long getStartDelaySeconds() {
		return windowStart;
	}

	@Override
	public String toString() {
		return "OneoffTask[" + service.getSimpleName() + " tag=" + tag + " window=" + windowStart + "-" + windowEnd
				+ "s network=" + requiredNetwork + " charging=" + requiresCharging + " persisted=" + persisted + "]";
	}

	public static class Builder {
		private Class<? extends GcmTaskService> service;
		private String tag;
		private long windowStart = -1;
		private long windowEnd = -1;
		private int requiredNetwork;
		private boolean requiresCharging;
		private boolean persisted;
		private Bundle extras;

		public Builder() {
		}

		public Builder setService(Class<? extends GcmTaskService> service) {
			this.service = service;
			return this;
		}

		public Builder setTag(String tag) {
			this.tag = tag;
			return this;
		}

		public Builder setExecutionWindow(long windowStartSeconds, long windowEndSeconds) {
			this.windowStart = windowStartSeconds;
			this.windowEnd = windowEndSeconds;
			return this;
		}

		public Builder setRequiredNetwork(int requiredNetwork) {
			this.requiredNetwork = requiredNetwork;
			return this;
		}

		public Builder setRequiresCharging(boolean requiresCharging) {
			this.requiresCharging = requiresCharging;
			return this;
		}

		public Builder setPersisted(boolean persisted) {
			this.persisted = persisted;
			return this;
		}

		public Builder setExtras(Bundle extras) {
			this.extras = extras;
			return this;
		}

		public OneoffTask build() {
			return new OneoffTask(this);
		}
	}
}
