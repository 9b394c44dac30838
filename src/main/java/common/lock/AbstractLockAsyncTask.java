package common.lock;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import common.dbgutil.Loj;

/**
 * Asks the lock server whether this app version may show ads and notifications.
 * Execute with three strings: lock domain, package name, version name.
 * <p>
 * An answer reaches {@link #onPostExecute(Boolean)}: true when allowed, never null.
 * A failure (network, status other than 200, bad JSON) reaches only {@link #onError(Throwable)},
 * on the main thread, so whatever the caller stored from an earlier answer stays as it was.
 */
public abstract class AbstractLockAsyncTask extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = AbstractLockAsyncTask.class.getSimpleName();

    private static final int TIMEOUT_MILLIS = 10 * 1000;
    private static final int MAX_BODY_LENGTH = 16 * 1024;

    private Throwable mError;

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // params needs at least three entries. Fewer throws inside the try and is reported
            // through onError like any other failure.
            return Boolean.valueOf(requestAllowed(params[0], params[1], params[2]));
        } catch (Exception e) {
            // cancelling routes the end of the task to onCancelled instead of onPostExecute
            mError = e;
            cancel(false);
            // This value goes only to onCancelled, which ignores it.
            return Boolean.FALSE;
        }
    }

    private boolean requestAllowed(String lockDomain, String packageName, String versionName)
            throws Exception {
        // Both query values are URL-encoded, and a null versionName is sent as an empty value.
        // lockDomain is put in as it is, so it may also carry a port.
        URL url = new URL("http://" + lockDomain + "/lock?package="
                + URLEncoder.encode(packageName, "UTF-8")
                + "&version=" + URLEncoder.encode(versionName == null ? "" : versionName, "UTF-8"));
        Loj.d(TAG, "lock check: " + url);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            // getResponseCode() sends the request, so both timeouts must be set before this line.
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("lock server answered " + status);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Checked before writing: a body of exactly 16384 bytes is accepted and 16385
                    // throws.
                    if (out.size() + n > MAX_BODY_LENGTH) {
                        throw new IllegalStateException("lock answer too long");
                    }
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            // A missing "allowed" key or a value that isn't a boolean throws JSONException, which
            // ends in onError.
            return new JSONObject(out.toString("UTF-8")).getBoolean("allowed");
        } finally {
            // Runs after the stream is closed, both on success and on every throw.
            conn.disconnect();
        }
    }

    /**
     * @param allowed true when ads and notifications are allowed
     */
    @Override
    protected void onPostExecute(Boolean allowed) {
        Loj.d(TAG, "lock check answered allowed=" + allowed);
    }

    @Override
    protected void onCancelled(Boolean result) {
        // onCancelled also runs when the task is cancelled from outside. mError is then null, and
        // onError is not called.
        if (mError != null) {
            onError(mError);
        }
    }

    /**
     * Called on the main thread when the lock server could not be asked or gave no usable answer.
     */
    protected void onError(Throwable e) {
        Loj.w(TAG, "lock check failed: " + e);
    }
}
