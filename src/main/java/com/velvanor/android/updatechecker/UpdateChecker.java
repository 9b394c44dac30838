/*
 * Runs one asynchronous update check at a time: run fills in missing request options from the
 * app's package, the default locale and the installed version code, builds the spec.json URL from
 * host, platform and package id, and starts an AsyncTask that downloads and parses it. The
 * delegate approves the current network before the start, is told when the check starts, and later
 * receives either a VersionInfo or an error code when the task finishes or is cancelled. The
 * isRunning flag and the task field are the shared state, and taskCompleted clears isRunning
 * before it notifies the delegate.
 */
package com.velvanor.android.updatechecker;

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
import java.util.Locale;

import org.json.JSONObject;
import org.json.JSONTokener;

public class UpdateChecker {
    static final String TAG = "UpdateChecker";

    /**
     * Error codes passed to updateCheckerDidFinishWithError; ERROR_NONE marks a successful result
     * inside VersionInfoImpl and is never reported as an error.
     */
    public final static int ERROR_NONE = 0;
    public final static int ERROR_MISC = 1;
    public final static int ERROR_CANCELED = 2;
    public final static int ERROR_UNEXPECTED_RESPONSE = 3;

    private Context context;
    private UpdateCheckerDelegate delegate;

    /**
     * Set when a task starts and cleared in taskCompleted, so calling run again before the first
     * check finishes throws.
     */
    private boolean isRunning = false;

    /**
     * The last task started, kept so cancel can reach it; it is not cleared when the task
     * finishes.
     */
    private Task task = null;

    public UpdateChecker(Context context) {
        super();
        this.context = context;
    }

    public UpdateChecker(Context context, UpdateCheckerDelegate delegate) {
        this(context);
        this.setDelegate(delegate);
    }

    private UpdateChecker() {
        super();
    }

    public Context getContext() {
        return context;
    }

    public UpdateCheckerDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(UpdateCheckerDelegate delegate) {
        this.delegate = delegate;
    }

    public boolean run() {
        return run(new UpdateCheckerRequestOptions());
    }

    /**
     * Returns true when the background task was started and false when the network check declined,
     * in which case the delegate gets no start or finish callback. Throws if a check is already
     * running, if no delegate is set, or if no host can be derived.
     */
    public boolean run(UpdateCheckerRequestOptions extraOptions) {
        if (isRunning) {
            throw new IllegalStateException("already running");
        }

        if (delegate == null) {
            throw new IllegalStateException("delegate is null");
        }

        // Works on a copy so the defaults filled in below do not change the caller's options
        // object.
        UpdateCheckerRequestOptions options = new UpdateCheckerRequestOptions(extraOptions);

        if (options.packageId == null) {
            options.packageId(this.context.getPackageName());
        }

        if (options.company == null) {
            // The company is derived from the package id only when none was given, and an explicit
            // host still takes precedence in getHost.
            options.company(CompanyUtil.companyFromPackageId(options.packageId));
        }

        if (options.locale == null) {
            options.locale(Locale.getDefault());
        }

        if (options.versionCode == null) {
            options.versionCode = getCurrentVersionCode();
        }

        if (options.timeout == null) {
            // In milliseconds and used for both the connect and the read timeout, so 10000 allows
            // 10 seconds for each.
            options.timeout = 10000;
        }

        Uri requestUri = options.uri;
        if (requestUri == null) {
            String host = options.getHost();
            if (!TextUtils.isEmpty(host)) {
                requestUri = Uri.parse("http://" + host + "/version/").buildUpon().
                        appendPath(options.platform).
                        appendPath(options.packageId).
                        appendEncodedPath("spec.json").
                        scheme(options.shouldUseSSL() ? "https" : "http").
                        build();
            } else {
                throw new IllegalStateException("host/company is empty");
            }
        }

        // Forcing the run skips both the active-network check and the delegate's approval.
        if (options.shouldRunRegardlessNetworkState || checkNetworkStatus()) {
            // Marked running before the delegate hears about the start, so a call to run from
            // inside updateCheckerWillStart throws.
            isRunning = true;

            delegate.updateCheckerWillStart(this);
            task = startBackgroundTask(requestUri, options);

            return true;
        }

        return false;
    }

    /**
     * Reads the installed versionCode of the context's own package through PackageManager.
     */
    public static int getApplicationVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null; 
        try {
            info = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(UpdateChecker.TAG, e);
        }
        
        return info.versionCode;
    }

    private int getCurrentVersionCode() {
        return getApplicationVersionCode(this.context);
    }

    /**
     * Returns false without asking the delegate when there is no active network; otherwise the
     * delegate decides from the NetworkInfo.
     */
    private boolean checkNetworkStatus() {
        ConnectivityManager cm = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null)
        {
            Log.w(UpdateChecker.TAG, "getActiveNetworkInfo() => null");
            return false;
        }

        return this.delegate.updateCheckerShouldStartWithNetworkStatus(this, info);
    }

    /**
     * Fetching and parsing run on the worker thread in doInBackground; AsyncTask then calls
     * onPostExecute or onCancelled on the main thread, and both end in taskCompleted, so the
     * delegate's finish callbacks arrive on the main thread.
     */
    private Task startBackgroundTask(Uri uri, final UpdateCheckerRequestOptions options) {
        Task task = new Task() {
            @Override
            protected VersionInfoImpl doInBackground(Uri... params) {
                JSONObject json = fetchUpdateInfo(params[0], options.timeout);
                // A null JSON object means the download or parse failed; otherwise the constructor
                // checks the payload against the requested package id.
                return json == null ? new VersionInfoImpl(ERROR_UNEXPECTED_RESPONSE) : new VersionInfoImpl(json, options);
            }

            @Override
            protected void onCancelled() {
                taskCompleted(this, new VersionInfoImpl(ERROR_CANCELED));
            }

            @Override
            protected void onPostExecute(VersionInfoImpl versionInfo) {
                if (versionInfo == null) {
                    versionInfo = new VersionInfoImpl(ERROR_MISC);
                } else {
                    // isUpdateAvailable and getMessage rely on these two values, which the
                    // constructor used in doInBackground does not set.
                    versionInfo.setDefaultLocale(options.locale);
                    versionInfo.setCurrentVersionCode(options.versionCode);
                }
                taskCompleted(this, versionInfo);
            }
        };
        task.execute(uri);
        return task;
    }

    abstract static class Task extends AsyncTask<Uri, Void, VersionInfoImpl> {
    }

    /**
     * Returns the top-level JSON object, or null if the request failed, the status was not 200, no
     * body was read, or the body did not parse to an object; failures are logged rather than
     * thrown.
     */
    private JSONObject fetchUpdateInfo(Uri uri, int timeout) {
        Log.d(UpdateChecker.TAG, "fetch " + uri.toString());

        byte[] data = null;
        try {
            data = getHttpUri(uri, timeout);
        } catch (IllegalStateException e) {
            Log.w(UpdateChecker.TAG, e);
        } catch (IOException e) {
            Log.w(UpdateChecker.TAG, e);
        }
        
        if (data != null) {
            try {
                // Decodes the bytes with the platform default charset; a top-level array or scalar
                // fails the cast and is caught below.
                return (JSONObject)new JSONTokener(new String(data)).nextValue();
            } catch (Exception e) {
                Log.w(UpdateChecker.TAG, e);
            }
        }
        return null;
    }

    private byte[] getHttpUri(Uri uri, int timeout) throws IOException {
        URL url = new URL(uri.toString());
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.connect();
        // Any status other than 200, such as 304 or 404, returns null after disconnecting.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            Log.w(UpdateChecker.TAG, "unexpected status code: " + conn.getResponseCode());
            conn.disconnect();
            return null;
        }
        // maxJsonLength is handed to the body reader as its size bound.
        return MiscUtil.bytesWithContentsOfInputStream(conn.getInputStream(), this.maxJsonLength());
    }

    public long maxJsonLength() {
        // 1 MB
        return 1024 * 1024;
    }

    private void taskCompleted(Task task, VersionInfoImpl versionInfo) {
        // Cleared first so the delegate may start a new check from inside its finish callback.
        isRunning = false;
        if (versionInfo.isError()) {
            this.delegate.updateCheckerDidFinishWithError(this, versionInfo.getErrorCode());
        } else {
            this.delegate.updateCheckerDidFinish(this, versionInfo);
        }
    }

    /**
     * Returns false when no task was ever started or when AsyncTask.cancel refuses, as it does for
     * a task that already finished; a successful cancel interrupts the worker and leads to
     * onCancelled, which reports ERROR_CANCELED.
     */
    public boolean cancel() {
        return this.task == null ? false : this.task.cancel(true);
    }
}
