/*
 * Checks whether a newer build of the running app exists by fetching a JSON version document over
 * HTTP. Construction reads the installed version code and name and a default request URI from
 * application meta-data. run() prefers a URI set with setUri, asks the delegate whether the
 * current network allows starting, calls updateCheckerWillStart, then fetches and parses on an
 * AsyncTask. The parsed result or an error code reaches the delegate through taskCompleted, which
 * also clears the isRunning flag that stops a second run from overlapping. Without a delegate,
 * run() installs an UpdateCheckerDefaultDelegate.
 */
package com.velvanor.android.suck;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.velvanor.android.MiscUtil;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UpdateChecker {

    static final String TAG = "UpdateChecker";

    /**
     * Codes handed to updateCheckerDidFinishWithError; ERROR_NONE is 0, the default of an int
     * field, so an UpdateInfoImpl that never sets its code counts as success.
     */
    static final int ERROR_NONE = 0;
    static final int ERROR_MISC = 1;
    static final int ERROR_CANCELED = 2;
    static final int ERROR_UNEXPECTED_RESPONSE = 3;

    private Context context;
    private Uri defaultUri;
    private Uri uri;
    private UpdateCheckerDelegate delegate;
    /**
     * The most recently started task; it is kept after it finishes, so a later cancel() targets a
     * completed task.
     */
    private Task task;

    private int currentVersionCode;
    private String currentVersionName;

    private boolean isRunning;
    /**
     * When true, run() skips both the connectivity lookup and the delegate's network check.
     */
    private boolean ignoresNetworkStatus;

    private UpdateChecker() {

    }

    public UpdateChecker(Context context) {
        this.context = context;
        setup();
    }

    public UpdateChecker(Context context, UpdateCheckerDelegate delegate) {
        this(context);
        this.setDelegate(delegate);
    }

    /**
     * showsUpdateUnavailable decides whether the default delegate reports "no update" with a
     * dialog.
     */
    public UpdateChecker(Context context, boolean showsUpdateUnavailable) {
        this(context, new UpdateCheckerDefaultDelegate(context, showsUpdateUnavailable));
    }

    public Context getContext() {
        return context;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setUri(String uri) {
        this.setUri(Uri.parse(uri));
    }

    private Uri getDefaultUri() {
        return defaultUri;
    }

    public UpdateCheckerDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(UpdateCheckerDelegate delegate) {
        this.delegate = delegate;
    }

    int getCurrentVersionCode() {
        return currentVersionCode;
    }

    String getCurrentVersionName() {
        return currentVersionName;
    }

    public boolean getIgnoresNetworkStatus() {
        return ignoresNetworkStatus;
    }

    public void setIgnoresNetworkStatus(boolean ignoresNetworkStatus) {
        this.ignoresNetworkStatus = ignoresNetworkStatus;
    }

    /**
     * Reads the installed version and the default request URI from the
     * "com.velvanor.UpdateChecker.VersionInfoUri" meta-data entry of the application.
     */
    private void setup() {
        Context context = getContext();
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();

        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException x) {
            Log.w(TAG, x);
        }
        currentVersionCode = info.versionCode;
        currentVersionName = info.versionName;

        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        }catch (PackageManager.NameNotFoundException x) {
            x.printStackTrace();
        }

        // Without meta-data or without this key, defaultUri stays null and run() then needs a URI
        // from setUri.
        if (ai != null && ai.metaData != null) {
            String urlString = ai.metaData.getString("com.velvanor.UpdateChecker.VersionInfoUri");
            if (urlString != null) {
                defaultUri = Uri.parse(urlString);
            }
        }
    }

    /**
     * Returns true only when a task was started; a missing URI or a failed network check returns
     * false. The default delegate is installed first because checkNetworkStatus consults it. The
     * running check comes after the network check, so a second run() while offline returns false
     * instead of throwing.
     */
    public boolean run() {
        boolean started = false;
        if (delegate == null) {
            delegate = new UpdateCheckerDefaultDelegate(context);
        }
        Uri uri = getRequestUri();
        if (uri == null) {
            Log.w(TAG, "uri unspecified.");
        } else {
            if (checkNetworkStatus()) {
                if (isRunning) {
                    throw new IllegalStateException("already running");
                }
                isRunning = true;
                // Called before the task exists, so whatever the delegate sets up here, such as
                // the default delegate's progress dialog, is in place before any completion
                // callback.
                delegate.updateCheckerWillStart(this);
                task = startBackgroundTask(uri);
                started = true;
            }
        }
        return started;
    }

    private Task startBackgroundTask(Uri uri) {
        final UpdateChecker checker = this;
        class TaskImpl extends Task {
            @Override
            protected UpdateInfoImpl doInBackground(Uri ... params) {
                JSONObject obj = fetchUpdateInfo(params[0]);
                UpdateInfoImpl info;
                if (obj == null) {
                    info = new UpdateInfoImpl(ERROR_UNEXPECTED_RESPONSE);
                } else {
                    info = new UpdateInfoImpl(obj, checker);
                }
                return info;
            }

            @Override
            protected void onCancelled() {
                taskCompleted(this, new UpdateInfoImpl(ERROR_CANCELED));
            }

            @Override
            protected void onPostExecute(UpdateInfoImpl result) {
                if (result == null) {
                    result = new UpdateInfoImpl(ERROR_MISC);
                }
                taskCompleted(this, result);
            }
        }

        Task task = new TaskImpl();
        task.execute(uri);
        return task;
    }

    /**
     * Returns null after logging any HTTP, I/O or parsing failure. The body is decoded with the
     * platform default charset, and a top-level value that is not an object, such as "[1]", fails
     * the cast and also yields null.
     */
    private JSONObject fetchUpdateInfo(Uri uri) {
        byte[] body = null;
        JSONObject obj = null;
        Log.d(TAG, "fetch " + uri.toString());
        try {
            body = getHttpUri(uri);
        } catch (ClientProtocolException x) {
            Log.w(TAG, x);
        } catch (IllegalStateException x) {
            Log.w(TAG, x);
        } catch (IOException x) {
            Log.w(TAG, x);
        }
        if (body != null) {
            try {
                obj = (JSONObject) new JSONTokener(new String(body)).nextValue();
            } catch (Exception x) {
                Log.w(TAG, x);
            }
        }
        return obj;
    }

    /**
     * Reads the body only for status 200 and only when the declared length does not exceed
     * maxJsonLength(); HttpEntity reports a negative length when it is unknown, which passes the
     * check, so such a body is read in full.
     */
    private byte[] getHttpUri(Uri uri) throws ClientProtocolException, IOException {
        byte[] body = null;
        HttpGet getter = new HttpGet(uri.toString());
        HttpClient client = new DefaultHttpClient();
        HttpResponse response = client.execute(getter);
        if (response != null) {
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                Log.w(TAG, "unexpected status code: " + statusCode);
            } else {
                HttpEntity entity = response.getEntity();
                if (maxJsonLength() < entity.getContentLength()) {
                    Log.w(TAG, "content-length too long (" + entity.getContentLength() + ")");
                } else {
                    InputStream in = entity.getContent();
                    body = MiscUtil.bytesWithContentsOfInputStream(in);
                }
            }
        }
        client.getConnectionManager().shutdown();
        return body;
    }

    /**
     * 1 << 20 is 1,048,576 bytes; the method is public and non-final, so a subclass can change the
     * limit.
     */
    public long maxJsonLength() {
        return 1 << 20;
    }

    /**
     * Runs on the main thread from the task's callbacks. isRunning is cleared before the delegate
     * is called, so the delegate may call run() again from its callback.
     */
    private void taskCompleted(Task task, UpdateInfoImpl updateInfo) {
        isRunning = false;
        if (updateInfo.isError()) {
            delegate.updateCheckerDidFinishWithError(this, updateInfo.getErrorCode());
        } else {
            delegate.updateCheckerDidFinish(this, updateInfo);
        }
    }

    /**
     * Returns false when no task has started; AsyncTask.cancel(true) may interrupt the fetching
     * thread and returns false if the task has already finished.
     */
    public boolean cancel() {
        return (task == null) ? false : task.cancel(true);
    }

    /**
     * A missing active network returns false without asking the delegate.
     */
    private boolean checkNetworkStatus() {
        if (!getIgnoresNetworkStatus()) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                Log.w(TAG, "getActiveNetworkInfo() => null");
                return false;
            }
            return delegate.updateCheckerShouldStartWithNetworkStatus(this, info);
        } else {
            return true;
        }
    }

    private Uri getRequestUri() {
        // A URI from setUri takes precedence over the meta-data default.
        Uri r = getUri();
        if (r == null) {
            r = getDefaultUri();
        }
        return r;
    }

    /**
     * Background task that fetches the version info.
     */
    static abstract class Task extends AsyncTask<Uri, Void, UpdateInfoImpl> {

        /**
         * The private constructor limits subclasses to classes nested in UpdateChecker, such as
         * the local TaskImpl.
         */
        private Task() {}

    }

    public static interface UpdateInfo {

        boolean isUpdateAvailable();

        String getVersionName();

        int getVersionCode();

        Uri getUpdateUri();

        Uri getDetailUri();

        JSONObject getExtra();

    }

    /**
     * Holds either an error code or a validated version document; isError() tells which, and the
     * UpdateInfo getters carry data only when it is false.
     */
    static class UpdateInfoImpl implements UpdateInfo {

        private boolean isUpdateAvailable;
        private String versionName;
        private int versionCode;
        private Uri updateUri;
        private Uri detailUri;
        private JSONObject extra;
        private int errorCode;

        private UpdateInfoImpl() {}

        UpdateInfoImpl(int errorCode) {
            this.errorCode = errorCode;
        }

        /**
         * Valid data needs "package" equal to the app's package name, a non-null versionName, a
         * versionCode above 0 and an updateUri; detailUri is optional and a missing "extra"
         * becomes an empty object. Invalid data sets ERROR_UNEXPECTED_RESPONSE and leaves
         * isUpdateAvailable false.
         */
        UpdateInfoImpl(JSONObject data, UpdateChecker checker) {
            boolean valid = true;

            // check package name.
            String packageName = data.optString("package", null);
            // A missing "package" key yields null, which never equals the package name, so the
            // document is rejected.
            if (!checker.getContext().getPackageName().equals(packageName)) {
                valid = false;
            }

            // check key validity.
            if (valid) {
                versionName = data.optString("versionName", null);
                // The -1 fallback for a missing or non-numeric value fails the versionCode check
                // below.
                versionCode = data.optInt("versionCode", -1);
                String updateUrlString = data.optString("updateUri", null);
                updateUri = (updateUrlString == null) ? null : Uri.parse(updateUrlString);
                String detailUriString = data.optString("detailUri", null);
                detailUri = (detailUriString == null) ? null : Uri.parse(detailUriString);
                extra = data.optJSONObject("extra");
                if (extra == null) {
                    extra = new JSONObject();
                }
                if (versionName == null ||
                        versionCode <= 0 ||
                        updateUri == null) {
                    valid = false;
                }
            }

            if (!valid) {
                errorCode = ERROR_UNEXPECTED_RESPONSE;
                return;
            }

            // Only codes are compared: with 12 installed, 13 is an update and 12 or lower is not;
            // versionName plays no part.
            isUpdateAvailable = checker.getCurrentVersionCode() < versionCode;
        }

        public boolean isError() {
            return errorCode != ERROR_NONE;
        }

        public int getErrorCode() {
            return errorCode;
        }

        @Override
        public boolean isUpdateAvailable() {
            return isUpdateAvailable;
        }

        @Override
        public String getVersionName() {
            return versionName;
        }

        @Override
        public int getVersionCode() {
            return versionCode;
        }

        @Override
        public Uri getUpdateUri() {
            return updateUri;
        }

        @Override
        public Uri getDetailUri() {
            return detailUri;
        }

        @Override
        public JSONObject getExtra() {
            return extra;
        }

    }

}
