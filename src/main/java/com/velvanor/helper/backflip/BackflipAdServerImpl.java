/*
 * Loads one advertisement in the background and delivers it to a listener on the main thread. An
 * HTTP GET to the provider URI returns a JSON array of candidates; one is picked at random, and
 * its image is downloaded and decoded. The provider URI, with client query parameters appended, is
 * built once in the constructor and reused by every task. Each TaskImpl builds a Runnable in the
 * background and runs it in onPostExecute, so listener callbacks happen on the UI thread.
 * Cancellation is checked between steps and during reads, and a cancelled task notifies nobody.
 */
package com.velvanor.helper.backflip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.velvanor.util.Common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackflipAdServerImpl implements BackflipAdServer {

    public static final Uri URI_PRODUCTION_V0 = Uri.parse("http://ads.example/index.php");
    public static final Uri URI_PRODUCTION_V1 = Uri.parse("http://ads.example/bfad/v1/get");
    /**
     * Alias of the version 0 endpoint.
     */
    @Deprecated
    public static final Uri URI_PRODUCTION = URI_PRODUCTION_V0;
    
    private Context context;
    private Uri providerUri;
    /**
     * Shared by all tasks of this server to choose among the candidate ads.
     */
    private Random random;
    
    private static String getPackageId(Context context) {
        return context.getPackageName();
    }

    private static String getLocale() {
        return Common.getDefaultLocale();
    }
    
    /**
     * Appends parameters in a fixed order: clientid only when non-null, the others always, with
     * option values taking precedence. E.g. clientId "abc" and empty options give clientid=abc,
     * pkgid=package name, locale=Common.getDefaultLocale(), platform=android.
     */
    private Uri buildProviderUriWithPackageId(Uri providerUri, String clientId, Bundle options) {
        Uri.Builder b = providerUri.buildUpon();
        
        if (clientId != null) {
            b.appendQueryParameter("clientid", clientId);
        }
        
        if (options.containsKey("pkgid")) {
            b.appendQueryParameter("pkgid", options.getString("pkgid"));
        } else {
            b.appendQueryParameter("pkgid", getPackageId(context));
        }
        
        if (options.containsKey("locale")) {
            b.appendQueryParameter("locale", options.getString("locale"));
        } else {
            b.appendQueryParameter("locale", getLocale());
        }
        
        if (options.containsKey("platform")) {
            b.appendQueryParameter("platform", options.getString("platform"));
        } else {
            b.appendQueryParameter("platform", "android");
        }
        
        return b.build();
    }
    
    private BackflipAdServerImpl() {
    }

    @SuppressWarnings("unused")
    public BackflipAdServerImpl(Context context) {
        this(context, null, new Bundle());
    }

    public BackflipAdServerImpl(Context context, String clientId) {
        this(context, clientId, new Bundle());
    }
    
    public BackflipAdServerImpl(Context context, String clientId, Bundle options) {
        // Without an explicit URI the version 0 endpoint is used.
        this(context, clientId, options, URI_PRODUCTION_V0);
    }
    
    
    public BackflipAdServerImpl(Context context, String clientId, Uri providerUri) {
        this(context, clientId, new Bundle(), providerUri);
    }
    
    public BackflipAdServerImpl(Context context, String clientId, Bundle options, Uri providerUri) {
        this.context = context;
        // context must be assigned first because building the URI may read the package name from
        // it.
        this.providerUri = buildProviderUriWithPackageId(providerUri, clientId, options);
        this.random = new Random();
    }

    public boolean cancelLoading(Task task) {
        // Only handles returned by startLoading work here, since the handle is cast to TaskImpl;
        // passing true allows the running thread to be interrupted.
        return ((TaskImpl)task).cancel(true);
    }

    public Task startLoading(ResultListener resultListener) {
        TaskImpl task = new TaskImpl(resultListener);
        // Starts the work and returns the handle at once; the listener is called later.
        task.execute();
        return task;
    }

    /**
     * The result type is Runnable, so the background thread decides which callback to make and the
     * UI thread only runs it.
     */
    final class TaskImpl extends AsyncTask<Void, Void, Runnable> implements Task {

        private ResultListener resultListener;

        TaskImpl(ResultListener resultListener) {
            this.resultListener = resultListener;
        }
        
        private Task getTask() {
            // Lets the anonymous Runnables below pass this task, since this inside them refers to
            // the Runnable.
            return this;
        }

        @Override
        protected Runnable doInBackground(Void... unused) {
            try {
                return _doInBackground();
            }
            catch (Exception e) {
                // Turns unchecked failures into errors too, so they reach the listener instead of
                // escaping the background thread.
                return errorRunnable(new ErrorImpl(e));
            }
        }

        private Runnable _doInBackground() {
            final String body;
            try {
                byte[] bodyBytes = performHttpGet(providerUri.toString());
                body = new String(bodyBytes, "UTF-8");
            }
            catch (IOException e) {
                return errorRunnable(new ErrorImpl(e));
            }

            // Checked before the empty-body test because a read cut short by cancellation returns
            // an empty array, which must not be reported as an error.
            if (isCancelled()) {
                return cancelledRunnable();
            }
            // A non-200 status or a missing entity also ends here, since performHttpGet returns an
            // empty array for those.
            if (TextUtils.isEmpty(body)) {
                return errorRunnable(new ErrorImpl("unexpected response"));
            }

            final String link;
            final String img;
            try {
                // Expects an array of objects, each with string fields link and img; a missing
                // field or any other shape raises JSONException and becomes an error.
                JSONArray candidates = new JSONArray(body);
                if (candidates.length() == 0) {
                    return errorRunnable(new ErrorImpl("no advertisements available"));
                }
                // Uniform pick: with 3 candidates nextInt(3) gives index 0, 1 or 2.
                int index = random.nextInt(candidates.length());
                JSONObject result = candidates.getJSONObject(index);
                link = result.getString("link");
                img = result.getString("img");
            }
            catch (JSONException e) {
                return errorRunnable(new ErrorImpl(e));
            }

            if (isCancelled()) {
                return cancelledRunnable();
            }
            final Drawable drawable;
            try {
                drawable = fetchDrawable(img);
            }
            catch (Exception e) {
                return errorRunnable(new ErrorImpl(e));
            }

            // Must come before the null check, since fetchDrawable also returns null when
            // cancelled.
            if (isCancelled()) {
                return cancelledRunnable();
            }
            // Here null means the image bytes could not be decoded, including the empty array
            // produced for a non-200 image response.
            if (drawable == null) {
                return errorRunnable(
                        new ErrorImpl("failed to decode image data (maybe due to a network error, or corrupted data)"));
            }

            return successRunnable(new AdvertisementImpl(link, drawable));
        }

        private Drawable fetchDrawable(String url) throws IOException {
            byte[] image = performHttpGet(url);
            if (isCancelled()) {
                return null;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDensity = 0; // use Density.DEFAULT
            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length, options);
            if (bitmap == null) {
                return null;
            }

            // Passing the resources lets the drawable scale for the display density.
            return new BitmapDrawable(context.getResources(), bitmap);
        }

        @Override
        protected void onPostExecute(Runnable r) {
            // Runs the chosen callback; r is not null here because null is only returned after
            // isCancelled is true.
            r.run();
        }

        /**
         * Leaves the listener uncalled when a load is cancelled.
         */
        @Override
        protected void onCancelled() {
            // do nothing.
        }

        private Runnable successRunnable(final Advertisement ad) {
            return new Runnable() {
                public void run() {
                    resultListener.onSuccess(getTask(), ad);
                }
            };
        }

        // cancelled tasks never reach onPostExecute
        private Runnable cancelledRunnable() {
            return null;
        }

        private Runnable errorRunnable(final Error error) {
            return new Runnable() {
                public void run() {
                    resultListener.onError(getTask(), error);
                }
            };
        }

        /**
         * Creates a new DefaultHttpClient per call. Any status other than 200 returns an empty
         * array rather than throwing, while connection failures still throw IOException.
         */
        private byte[] performHttpGet(String url) throws IOException {
            HttpGet request = new HttpGet(url);
            HttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(request);
            if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                return new byte[0];
            }
            return readBody(response);
        }

        private byte[] readBody(HttpResponse response) throws IOException {
            HttpEntity entity = response.getEntity();
            if (entity == null) {
                return new byte[0];
            }
            else {
                return read(entity.getContent());
            }
        }

        /**
         * Reads into a 4096-byte buffer and flushes it to the output when it is full or at end of
         * stream. E.g. a 5000-byte stream: after 4096 bytes the full buffer is flushed and start
         * resets, the remaining 904 follow, then read returns -1 and those 904 are flushed, giving
         * 5000 bytes.
         */
        private byte[] read(InputStream istr) throws IOException {
            ByteArrayOutputStream ostr = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int start = 0;

            // Cancellation is polled before each read, so a cancel stops the download within one
            // read call.
            while (!isCancelled()) {
                int rlen = istr.read(buf, start, buf.length - start);
                if (rlen > 0) {
                    start += rlen;
                }
                assert start >= 0 && start <= buf.length;

                // && binds tighter than ||: flush at end of stream only if bytes are pending, or
                // whenever the buffer is full.
                if (rlen == -1 && start > 0 || start == buf.length) {
                    ostr.write(buf, 0, start);
                    start = 0;
                }
                if (rlen == -1) {
                    return ostr.toByteArray();
                }
            }

            // cancelled before the end of the stream
            return new byte[0];
        }
    }

    /**
     * Immutable pair of link URL and decoded image, built only after both are available.
     */
    static final class AdvertisementImpl implements Advertisement {
        private String linkUrl;
        private Drawable imageDrawable;

        @SuppressWarnings("unused")
        private AdvertisementImpl() {
        }

        AdvertisementImpl(String linkUrl, Drawable imageDrawable) {
            this.linkUrl = linkUrl;
            this.imageDrawable = imageDrawable;
        }

        public Drawable getImageDrawable() {
            return imageDrawable;
        }

        public String getLinkUrl() {
            return linkUrl;
        }
    }

    /**
     * Holds either a plain description with a null exception, or an exception whose message
     * becomes the description, which may itself be null.
     */
    static final class ErrorImpl implements Error {
        private String description;
        private Exception exception;

        @SuppressWarnings("unused")
        private ErrorImpl() {
        }

        ErrorImpl(String description) {
            this(description, null);
        }

        ErrorImpl(Exception e) {
            this(e.getMessage(), e);
        }

        ErrorImpl(String description, Exception exception) {
            this.description = description;
            this.exception = exception;
        }

        public String getDescription() {
            return description;
        }

        public Exception getException() {
            return exception;
        }
    }

}
