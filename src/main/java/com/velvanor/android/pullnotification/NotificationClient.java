/*
 * Fetches one pull notification over HTTP and hands the result to a delegate. run fills defaults
 * into a copy of the request attributes and builds the spec.json URI. It then asks the delegate
 * whether to proceed given the active network, and starts an AsyncTask. The background step
 * downloads and parses JSON, and the UI-thread callbacks turn the outcome into either a
 * notification or an error code. isRunning allows one request at a time and is cleared in
 * taskCompleted; a delegate must be set before run.
 */
package com.velvanor.android.pullnotification;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.velvanor.android.MiscUtil;
import com.velvanor.android.updatechecker.util.CompanyUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A client for fetching Notification model.
 */
public class NotificationClient {
	/**
	 * Error code for success. (= 0)
	 */
	public static final int ERROR_NONE = 0;
	/**
	 * Error code for misc error. (= 1)
	 */
	public static final int ERROR_MISC = 1;
	/**
	 * Error code for cancellation. (= 2)
	 */
	public static final int ERROR_CANCELED = 2;
	/**
	 * Error code for unexpected response. (= 3)
	 */
	public static final int ERROR_UNEXPECTED_RESPONSE = 3;
	/**
	 * Logging tag
	 */
	static final String TAG = "NotificationClient";

	private Context context;
	private NotificationClientDelegate delegate;
	/**
	 * Set in run just before the task starts and cleared only in taskCompleted; while it is true,
	 * run throws.
	 */
	private boolean isRunning;
	/**
	 * Latest started task, kept after it completes; cancel acts on it.
	 */
	private Task task;

	@SuppressWarnings("unused")
	private NotificationClient() {}

	/**
	 * Default constructor.
	 * @param context
	 */
	public NotificationClient(Context context) {
		this.context = context;
	}

	public NotificationClient(Context context, NotificationClientDelegate delegate) {
		this(context);
		setDelegate(delegate);
	}

	/**
	 * Gets context passed into constructor.
	 * @return
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * Gets delegate for client callback.
	 * @return delegate object.
	 */
	public NotificationClientDelegate getDelegate() {
		return delegate;
	}

	/**
	 * Sets delegate for client callback.
	 * @param delegate
	 */
	public void setDelegate(NotificationClientDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * Requests a new notification. The result is passed to the delegate.
	 * @param attributes
	 * @return {@code false} if there is no active network or the delegate declined to start, otherwise {@code true}
	 */
	public boolean run(RequestAttributes attributes) {
		if (isRunning) {
			throw new IllegalStateException("already running");
		}
		if (attributes.sequence == null) {
			throw new IllegalStateException("current sequence is not given");
		}
		if (delegate == null) {
			throw new IllegalStateException("delegate is null");
		}

		// Defaults go into a copy, so the caller's attributes stay unchanged and can be reused.
		final RequestAttributes options = new RequestAttributes(attributes);
		if (options.packageId == null) {
			options.packageId(context.getPackageName());
		}
		if (options.company == null) {
			// The company is derived from packageId, which the step above has already filled in,
			// so these two steps must stay in this order.
			options.company(CompanyUtil.companyFromPackageId(options.packageId));
		}
		if (options.locale == null) {
			options.locale(Locale.getDefault());
		}
		if (options.timeout == null) {
			// Default of 10000 ms, used for both the connect timeout and the read timeout.
			options.timeout = 10*1000;
		}

		// build URI
		Uri uri = options.uri;
		if (uri == null) {
			String host = options.getHost();
			if (!TextUtils.isEmpty(host)) {
				uri = Uri.parse("http://" + host + "/notification/").buildUpon()
						.appendPath(options.platform)
						.appendPath(options.packageId)
						.appendEncodedPath("spec.json")
						.appendQueryParameter("sequence", "" + options.sequence)
						.scheme(options.shouldUseSSL() ? "https" : "http")
						.build();
			} else {
				// Reached only when no explicit uri was given and neither host nor company yields
				// a host.
				throw new IllegalStateException("host/company is empty");
			}
		}

		// Returning here skips notificationClientWillSendRequest and leaves isRunning false, so
		// run can be called again later.
		if (!options.shouldRunRegardlessNetworkState
				&& !checkNetworkStatus()) {
			return false;
		}

		// isRunning is set before the delegate is notified and the task starts, so a run call from
		// the callback throws.
		isRunning = true;
		delegate.notificationClientWillSendRequest(this);
		task = startBackgroundTask(uri, options);
		return true;
	}

	private boolean checkNetworkStatus() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network == null) {
			Log.w(TAG, "getActiveNetworkInfo() => null");
			return false;
		}
		// The delegate decides; if it returns false, run returns false.
		return delegate.notificationClientShouldStartWithNetworkStatus(this, network);
	}

	private Task startBackgroundTask(Uri uri, final RequestAttributes options) {
		Task task = new Task() {
			@Override
			protected NotificationImpl doInBackground(Uri... params) {
				// fetch
				JSONObject json = fetchNotification(params[0], options.timeout);
				// fetchNotification returns null for a non-200 status, a caught I/O or state
				// error, or a body that does not parse to a JSON object.
				if (json == null) {
					return new NotificationImpl(ERROR_UNEXPECTED_RESPONSE);
				}

				// parse json
				return new NotificationImpl(json, options);
			}

			@Override
			protected void onPostExecute(NotificationImpl result) {
				// A null result is reported as ERROR_MISC; every other result gets the request
				// locale, error instances included.
				if (result == null) {
					result = new NotificationImpl(ERROR_MISC);
				} else {
					result.setDefaultLocale(options.locale);
				}
				taskCompleted(this, result);
			}

			@Override
			protected void onCancelled() {
				// Cancellation goes through taskCompleted like completion, so isRunning is cleared
				// and the delegate gets ERROR_CANCELED.
				taskCompleted(this, new NotificationImpl(ERROR_CANCELED));
			}
		};
		task.execute(uri);
		return task;
	}

	private JSONObject fetchNotification(Uri uri, int timeout) {
		Log.d(TAG, "fetch " + uri.toString());

		// fetch
		byte[] bytes = null;
		try {
			bytes = getHttpUri(uri, timeout);
		} catch (IllegalStateException e) {
			Log.w(TAG, e);
		} catch (IOException e) {
			Log.w(TAG, e);
		}
		if (bytes == null) {
			return null;
		}

		// parse json
		try {
			// The cast fails for a top-level array or string, and the catch below turns that into
			// null.
			return (JSONObject) new JSONTokener(new String(bytes)).nextValue();
		} catch (Exception e) {
			Log.w(TAG, e);
			return null;
		}
	}

	private byte[] getHttpUri(Uri uri, int timeout) throws IOException {
		URL url = new URL(uri.toString());
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);

		conn.connect();
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			Log.w(TAG, "unexpected status code: " + conn.getResponseCode());
			conn.disconnect();
			return null;
		}
		
		// The body read is capped at maxJsonLength() bytes, 1048576 by default.
		return MiscUtil.bytesWithContentsOfInputStream(conn.getInputStream(), maxJsonLength());
	}

	/**
	 * Public and non-final, so a subclass can change the size cap.
	 */
	public long maxJsonLength() {
		return 1*1024*1024;
	}
	
	private void taskCompleted(Task task, NotificationImpl notification) {
		this.isRunning = false;
		// A response that fails validation arrives here as ERROR_UNEXPECTED_RESPONSE and goes to
		// the error callback.
		if (notification.isError()) {
			delegate.notificationClientDidFinishWithError(this, notification.getErrorCode());
		} else {
			delegate.notificationClientDidFinish(this, notification);
		}
	}

	/**
	 * Cancels the running request.
	 * @return {@code false} if no request has been started or it could not be cancelled, otherwise {@code true}
	 */
	public boolean cancel() {
		// cancel(true) may interrupt the fetch; the result then reaches the delegate through
		// onCancelled.
		return task == null ? false : task.cancel(true);
	}

	/**
	 * Background task that fetches a notification.
	 */
	abstract static class Task extends AsyncTask<Uri, Void, NotificationImpl> {
		/**
		 * With a private constructor, only code inside NotificationClient, such as the anonymous
		 * task in startBackgroundTask, can subclass it.
		 */
		private Task() {}
	}
}
