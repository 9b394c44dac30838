/*
 * Single switch an application exposes to turn advertising on or off.
 */
package com.velvanor.android.app;

public interface IsAdvertisementEnabled {
	boolean isAdvertisementEnabled();
}
