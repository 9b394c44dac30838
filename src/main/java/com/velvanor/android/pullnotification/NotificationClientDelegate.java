package com.velvanor.android.pullnotification;

import android.net.NetworkInfo;

/**
 * A protocol that provides updates for NotificationClient operations.
 */
public interface NotificationClientDelegate {
	/**
	 * Callback for when a `notificationClient` will send request.
	 * @param client The `notificationClient` that is sending a request.
	 */
	void notificationClientWillSendRequest(NotificationClient client);

	/**
	 * Callback for when the client should start sending request with network state.
	 * @param client The `notificationClient` that is sending a request.
	 * @param networkInfo Current network status
	 */
	boolean notificationClientShouldStartWithNetworkStatus(NotificationClient client, NetworkInfo networkInfo);

	/**
	 * Callback for when the client did finish with data.
	 * @param client The `notificationClient` that has finished sending a request.
	 * @param notification The data that has been received.
	 */
	void notificationClientDidFinish(NotificationClient client, Notification notification);
	
	/**
	 * Callback for when the client did finish with error. Error may be one of NotificationClient.ERROR_*
	 * @param client The `notificationClient` that failed with an error.
	 * @param error The error code.
	 */
	void notificationClientDidFinishWithError(NotificationClient client, int error);
}
