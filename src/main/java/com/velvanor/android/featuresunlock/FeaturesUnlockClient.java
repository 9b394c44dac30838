/*
 * Asks a remote server on a background AsyncTask whether a flag is set for the current app, and
 * reports the answer once through OnFinishCallback. run copies the caller's options and fills
 * missing package id, company, version and timeout from the app context. It then builds a /boot
 * URL, checks connectivity unless told not to, and starts the task. The task downloads the
 * response body, parses it as a JSON object and reads the boolean "data1"; any network, status or
 * parse failure becomes false. A callback must be set before run, and run refuses to start while
 * isRunning is true; taskCompleted clears the flag on the main thread.
 */
package com.velvanor.android.featuresunlock;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

import org.json.JSONObject;
import org.json.JSONTokener;

public class FeaturesUnlockClient {
	static final String TAG = "AccLog";
	
	/**
	 * The private constructor limits subclasses to this file; the task takes the request Uri and
	 * produces the Boolean answer.
	 */
	abstract static class Task extends AsyncTask<Uri, Void, Boolean> {
		private Task() {}
	}


	/**
	 * Set in run just before the task starts and cleared in taskCompleted, so overlapping requests
	 * are rejected with IllegalStateException.
	 */
	private boolean isRunning;
	private Context context;
	private OnFinishCallback onFinishCallback;
	/**
	 * The most recently started task, kept so cancel can reach it; it is not cleared after
	 * completion.
	 */
	private Task task;

	public static interface OnFinishCallback {
		void onFinish(boolean isAllowed);
	}
	
	private FeaturesUnlockClient() {}
	
	public FeaturesUnlockClient(Context context) {
		this.context = context;
	}
	
	public OnFinishCallback getOnFinishCallback() {
		return onFinishCallback;
	}

	public void setOnFinishCallback(OnFinishCallback onFinishCallback) {
		this.onFinishCallback = onFinishCallback;
	}

	public boolean run() {
		return run(new FeaturesUnlockRequestOptions());
	}
	
	public boolean run(FeaturesUnlockRequestOptions origOptions) {
		if (isRunning) {
			throw new IllegalStateException("already running");
		}
		if (onFinishCallback == null) {
			throw new IllegalStateException("calback is null");
		}
		
		// Works on a copy so the defaults filled in below never change the caller's options
		// object, which can then be reused.
		FeaturesUnlockRequestOptions options = new FeaturesUnlockRequestOptions(origOptions);
		
		if (options.packageId == null) {
			options.packageId(context.getPackageName());
		}		
		if (options.company == null) {
			options.company(CompanyUtil.companyOfCurrentApplication(context));
		}

		if (options.versionString == null) {
			options.versionString(getApplicationVersionString(context));
		}
		if (options.timeout == null) {
			// Milliseconds; getHttpUri applies it only as the connect timeout.
			options.timeout(10000);
		}
		
		Uri uri = options.uri;
		// An explicit uri is used as is, so packageId and versionString are not appended to it.
		if (uri == null) {
			String host = options.getHost();
			if (TextUtils.isEmpty(host)) {
				throw new IllegalStateException("host/company is empty");
			}
			uri = Uri.parse("http://" + host + "/boot")
					.buildUpon()
					.appendQueryParameter("bundleId", options.packageId)
					.appendQueryParameter("version", options.versionString)
					.scheme(options.shouldUseSSL() ? "https" : "http")
					.build();
		}
		
		boolean ok;
		// When offline nothing starts and the callback is never called; true means the callback
		// will fire later.
		if (options.shouldRunRegardlessNetworkState || checkNetworkStatus()) {
			isRunning = true;
			task = startBackgroundTask(uri, options);
			ok = true;
		} else {
			ok = false;
		}
		
		return ok;
	}

	private Task startBackgroundTask(Uri uri, final FeaturesUnlockRequestOptions options) {
		Task task = new Task() {

			@Override
			protected Boolean doInBackground(Uri ... params) {
				// Runs on the worker thread; fetchData returns null on any failure, which
				// handleResponse turns into false.
				JSONObject data = fetchData(params[0], options.timeout);
				return handleResponse(data);
			}

			// Runs on the main thread, so the callback is always delivered there; a null result is
			// treated as false.
			protected void onPostExecute(Boolean result) {
				if (result == null) {
					taskCompleted(false);
				} else {
					taskCompleted(result);
				}
			};
			
			// After cancel the callback still fires, with false.
			protected void onCancelled() {
				taskCompleted(false);
			};
			
		};
		task.execute(uri);
		return task;
	}
	
	private void taskCompleted(boolean isAlowed) {
		isRunning = false;
		onFinishCallback.onFinish(isAlowed);		
	}

	private boolean handleResponse(JSONObject data) {
		// optBoolean yields false when "data1" is missing or cannot be read as a boolean.
		return (data == null) ? false : data.optBoolean("data1");
	}

	private JSONObject fetchData(Uri uri, int timeout) {
		JSONObject result = null;
		byte[] body;
		Log.d(TAG, "fetch " + uri.toString());
		try {
			body = getHttpUri(uri, timeout);
		} catch (IllegalStateException e) {
			Log.w(TAG, e);
			body = null;
		} catch (IOException e) {
			Log.w(TAG, e);
			body = null;
		}
		if (body != null) {
			try {
				JSONTokener context = new JSONTokener(new String(body));
				// A top-level value that is not an object throws ClassCastException, caught below,
				// leaving result null.
				result = (JSONObject)context.nextValue();
			} catch (Exception e) {
				Log.w(TAG, e);
			}
		}
		return result;
	}
	
	private byte[] getHttpUri(Uri uri, int timeout) throws IOException {
		URL url = new URL(uri.toString());
		HttpURLConnection connection = (HttpURLConnection)url.openConnection();
		connection.setConnectTimeout(timeout);
		connection.connect();
		
		byte[] body;
		// Any status other than 200 yields a null body, which later becomes false.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			Log.w(TAG, "unexpected status code: " + connection.getResponseCode());
			body = null;
		} else {
			// Passes 256 * 1024 = 262144 bytes as the limit for reading the body.
			body = MiscUtil.bytesWithContentsOfInputStream(connection.getInputStream(), 256 * 1024L);
		}
		
		return body;
	}

	/**
	 * Reads the versionName of this app's own package, used as the default version query
	 * parameter.
	 */
	static public String getApplicationVersionString(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, e);
		}

		String versionString = info.versionName;
		
		return versionString;
	}
	
	/**
	 * Reports online only when there is an active network that is connected; getActiveNetworkInfo
	 * requires the ACCESS_NETWORK_STATE permission.
	 */
	private boolean checkNetworkStatus() {
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		boolean isOnline;
		if (network == null) {
			Log.w(TAG, "getActiveNetworkInfo() => null");
			isOnline = false;
		} else {
			isOnline = network.isConnected();
		}
		return isOnline;
	}

	/**
	 * Returns false if run never started a task; otherwise AsyncTask.cancel(true) interrupts the
	 * worker and returns false if the task already finished.
	 */
	public boolean cancel() {
		if (task == null) {
			return false;
		} else {
			boolean cancelled = task.cancel(true);			
			return cancelled;
		}
	}
}
