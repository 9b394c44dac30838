package my.util;

/**
 * Defines a single constant, APP_TRACKER, the only tracker name here.
 */
public enum TrackerName {
	APP_TRACKER
}
