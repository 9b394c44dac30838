/*
 * Runs one Apache HttpClient request on an Android AsyncTask and reports its progress to optional
 * listeners. The Attributes builder is applied once in the constructor, which fills in defaults
 * and copies every setting into the client's own fields. start() creates an AsyncHttpTask that
 * executes the request and reads the body in slices. For each event, the background thread wraps
 * the matching listener call in a Runnable and publishes it or returns it as the result. AsyncTask
 * then runs it on the main thread, so callbacks arrive in order: response first, then data slices,
 * then one finish or failure call. A cancel before start() keeps start() from doing anything.
 */
package com.velvanor.android.http;

import android.os.AsyncTask;

import com.velvanor.android.AsyncTaskUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncHttpClient {
    public interface OnFailureListener {
        public void onFailure(AsyncHttpClient client, Exception e);
    }

    public interface OnFinishLoadingListener {
        public void onFinishLoading(AsyncHttpClient client);
    }

    public interface OnReceiveResponseListener {
        public void onReceiveResponse(AsyncHttpClient client, HttpResponse response);
    }

    public interface OnUploadProgressListener {
        public void onUploadProgress(long bytesWritten, long totalBytesWritten, long totalBytesExpectedToWrite);
    }

    public interface OnReceiveDataListener {
        public void onReceiveData(AsyncHttpClient client, byte[] data);
    }

    /**
     * Lets one object take the failure, finish, response and data callbacks, so that dataDelegate
     * can register all four at once; upload progress is not part of it.
     */
    public static interface DataDelegate extends OnFailureListener, OnFinishLoadingListener, OnReceiveDataListener,
            OnReceiveResponseListener {
    }

    /**
     * Mutable builder whose fields stay null until set; setup turns each null into a default, so
     * an empty Attributes and no Attributes behave alike.
     */
    public static class Attributes {
        private HttpClient client;
        private Integer sliceSize;
        private OnFailureListener onFailure;
        private OnFinishLoadingListener onFinishLoading;
        private OnReceiveResponseListener onReceiveResponse;
        private OnReceiveDataListener onReceiveData;
        private Integer uploadProgressBlockSize;
        private OnUploadProgressListener onUploadProgress;
        private Executor executor;

        public Attributes() {
        }

        /**
         * Copies field references only, so the copy shares the same HttpClient, listeners and
         * executor, but later setter calls on either object do not affect the other.
         */
        public Attributes(Attributes attributes) {
            this.client = attributes.client;
            this.sliceSize = attributes.sliceSize;
            this.onFailure = attributes.onFailure;
            this.onFinishLoading = attributes.onFinishLoading;
            this.onReceiveResponse = attributes.onReceiveResponse;
            this.onReceiveData = attributes.onReceiveData;
            this.uploadProgressBlockSize = attributes.uploadProgressBlockSize;
            this.onUploadProgress = attributes.onUploadProgress;
            this.executor = attributes.executor;
        }

        public Attributes sliceSize(int sliceSize) {
            this.sliceSize = sliceSize;
            return this;
        }

        public Attributes httpClient(HttpClient httpClient) {
            this.client = httpClient;
            return this;
        }

        public Attributes onFailure(OnFailureListener onFailure) {
            this.onFailure = onFailure;
            return this;
        }

        public Attributes onFinishLoading(OnFinishLoadingListener onFinishLoading) {
            this.onFinishLoading = onFinishLoading;
            return this;
        }

        public Attributes onReceiveResponse(OnReceiveResponseListener onReceiveResponse) {
            this.onReceiveResponse = onReceiveResponse;
            return this;
        }

        public Attributes onReceiveData(OnReceiveDataListener onReceiveData) {
            this.onReceiveData = onReceiveData;
            return this;
        }

        /**
         * Registers the same delegate for four callbacks; an upload progress listener still has to
         * be set separately.
         */
        public Attributes dataDelegate(DataDelegate delegate) {
            return onFailure(delegate).onFinishLoading(delegate).onReceiveResponse(delegate).onReceiveData(delegate);
        }

        public Attributes uploadProgressBlockSize(int uploadProgressBlockSize) {
            this.uploadProgressBlockSize = uploadProgressBlockSize;
            return this;
        }

        public Attributes onUploadProgress(OnUploadProgressListener listener) {
            this.onUploadProgress = listener;
            return this;
        }

        public Attributes executor(Executor executor) {
            this.executor = executor;
            return this;
        }

        /**
         * Copies settings into the client, applying defaults: a null HttpClient becomes a new
         * DefaultHttpClient, and a null, zero or negative slice size becomes 4096. A null upload
         * block size becomes 1024, but zero or negative block sizes are kept as given. For
         * example, sliceSize(0) yields 4096-byte slices.
         */
        private void setup(AsyncHttpClient client) {
            client.client = this.client == null ? new DefaultHttpClient() : this.client;
            client.sliceSize = this.sliceSize == null || this.sliceSize <= 0 ? 4096 : this.sliceSize;
            client.onFailure = this.onFailure;
            client.onFinishLoading = this.onFinishLoading;
            client.onReceiveResponse = this.onReceiveResponse;
            client.onReceiveData = this.onReceiveData;
            client.uploadProgressBlockSize = (this.uploadProgressBlockSize == null) ? 1024
                    : this.uploadProgressBlockSize;
            client.onUploadProgress = this.onUploadProgress;
            client.executor = this.executor;
        }
    }

    /**
     * The AsyncTask types are input, progress and result: the client to run, Runnables carrying
     * listener calls, and a final Runnable run on completion.
     */
    static class AsyncHttpTask extends AsyncTask<AsyncHttpClient, Runnable, Runnable> implements
            HttpRequestUploadProgress.Listener {
        private AsyncHttpClient client;
        /**
         * Upload bytes counted since progress was last published; reset to zero after each
         * publish.
         */
        private long totalBytesWrittenInBlock;

        private AsyncHttpTask() {
        }

        @Override
        protected Runnable doInBackground(AsyncHttpClient... params) {
            this.client = params[0];
            HttpResponse response = null;
            try {
                response = this.client.client.execute(this.client.request);
            } catch (Exception e) {
                return onFailureRunnable(e);
            }

            assert (response != null);
            Runnable loadFinished;
            // A cancel that arrives during execute drops the response silently and aborts the
            // request to release its connection. Neither the finish nor the failure listener runs.
            if (isCancelled()) {
                this.client.request.abort();
                loadFinished = didCancelRunnable();
            } else {
                // Published before the body is read, so the response listener runs before any data
                // slice is delivered.
                publishProgress(onReceiveResponseRunnable(response));
                try {
                    loadFinished = readBody(response);
                } catch (IOException e) {
                    loadFinished = onFailureRunnable(e);
                }
            }

            return loadFinished;
        }

        /**
         * Fills the buffer across several reads and hands it on only when it is full or the stream
         * ends. With a 4096-byte slice size, a 10000-byte body arrives as slices of 4096, 4096 and
         * 1808 bytes. A null entity finishes at once with no data. Cancellation is checked before
         * each read and yields the null result.
         */
        private Runnable readBody(HttpResponse response) throws IOException {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream in = entity.getContent();
                byte[] buffer = new byte[this.client.sliceSize];
                int pos = 0;
                int numRead;
                do {
                    if (isCancelled()) {
                        safeClose(in);
                        return didCancelRunnable();
                    }
                    // A read may return fewer bytes than asked for, so pos keeps accumulating
                    // until the buffer is full.
                    numRead = in.read(buffer, pos, buffer.length - pos);
                    if (numRead > 0)
                        pos += numRead;
                    assert (pos >= 0 && pos <= buffer.length);
                    // deliver a full buffer, or whatever is left at the end of the stream
                    if ((numRead == -1 && pos > 0) || pos == buffer.length) {
                        notifyReceivingData(buffer, pos);
                        pos = 0;
                    }
                } while (numRead != -1);

                safeClose(in);
            }
            return didFinishLoadingRunnable();
        }

        private void safeClose(Closeable c) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }

        /**
         * Copies the bytes because the read buffer is reused for the next slice while the
         * published Runnable still waits to run on the main thread.
         */
        private void notifyReceivingData(byte[] data, int size) {
            byte[] actual = new byte[size];
            System.arraycopy(data, 0, actual, 0, size);
            publishProgress(onReceiveDataRunnable(actual));
        }

        @Override
        protected void onProgressUpdate(Runnable... values) {
            values[0].run();
        }

        @Override
        protected void onPostExecute(Runnable result) {
            if (result != null)
                result.run();
        }

        /**
         * Once cancelled, AsyncTask calls this instead of onPostExecute, so a cancelled task never
         * runs its result.
         */
        @Override
        protected void onCancelled() {
        }

        private Runnable onFailureRunnable(final Exception e) {
            return new Runnable() {
                public void run() {
                    if (client.onFailure != null)
                        client.onFailure.onFailure(client, e);
                }
            };
        }

        private Runnable onReceiveResponseRunnable(final HttpResponse response) {
            return new Runnable() {

                @Override
                public void run() {
                    if (client.onReceiveResponse != null) {
                        client.onReceiveResponse.onReceiveResponse(client, response);
                    }
                }
            };
        }

        private Runnable onReceiveDataRunnable(final byte[] data) {
            return new Runnable() {
                @Override
                public void run() {
                    if (client.onReceiveData != null)
                        client.onReceiveData.onReceiveData(client, data);
                }

            };
        }

        /**
         * Null marks cancellation; onPostExecute skips it, so neither finish nor failure is
         * reported.
         */
        private Runnable didCancelRunnable() {
            return null;
        }

        private Runnable didFinishLoadingRunnable() {
            return new Runnable() {
                public void run() {
                    if (client.onFinishLoading != null)
                        client.onFinishLoading.onFinishLoading(client);
                }
            };
        }

        @Override
        public void onUploadProgress(long bytesWritten, final long totalBytesWritten,
                final long totalBytesExpectedToWrite) {
            if (bytesWritten > 0) {
                totalBytesWrittenInBlock += bytesWritten;
            }

            // The && binds tighter than ||, so this reads (completion with pending bytes) or
            // (block reached).
            if (bytesWritten < 0 && totalBytesWrittenInBlock > 0 || totalBytesWrittenInBlock >= client.uploadProgressBlockSize) {
                this.publishProgress(onUploadProgressRunnable(totalBytesWrittenInBlock, totalBytesWritten,
                        totalBytesExpectedToWrite));
                totalBytesWrittenInBlock = 0;
            }
        }

        private Runnable onUploadProgressRunnable(final long bytesWritten, final long totalBytesWritten,
                final long totalBytesExpectedToWrite) {
            return new Runnable() {

                @Override
                public void run() {
                    if (client.onUploadProgress != null)
                        client.onUploadProgress.onUploadProgress(bytesWritten, totalBytesWritten,
                                totalBytesExpectedToWrite);
                }
            };
        }
    }

    private HttpUriRequest request;
    private int sliceSize = 4096;
    private HttpClient client;
    private OnFailureListener onFailure;
    private OnFinishLoadingListener onFinishLoading;
    private OnReceiveResponseListener onReceiveResponse;
    private OnReceiveDataListener onReceiveData;
    private int uploadProgressBlockSize = 1024;
    private OnUploadProgressListener onUploadProgress;
    private Executor executor;

    /**
     * Set by start(); non-null means the task has been launched and cancel goes through it.
     */
    private AsyncHttpTask asyncTask;
    /**
     * Records a cancel made before start(); once set, start() does nothing.
     */
    private boolean isCancelled = false;

    private AsyncHttpClient() {
    }

    public AsyncHttpClient(HttpUriRequest request) {
        this(request, null);
    }

    /**
     * A null request throws at once. The attributes are read only here, so later changes to the
     * same Attributes object have no effect on this client.
     */
    public AsyncHttpClient(HttpUriRequest request, Attributes attributes) {
        if (request == null)
            throw new NullPointerException();

        this.request = request;

        // Without attributes the defaults apply (a DefaultHttpClient), as for an empty Attributes.
        (attributes != null ? attributes : new Attributes()).setup(this);
    }

    public HttpUriRequest getRequest() {
        return request;
    }

    /**
     * After start(), the result comes from AsyncTask.cancel(true), which may interrupt the
     * background thread. Before start(), the first call returns true and blocks start(), and any
     * later call returns false.
     */
    public boolean cancel() {
        boolean cancelled = true;
        if (asyncTask != null)
            cancelled = asyncTask.cancel(true);
        else if (isCancelled)
            cancelled = false;
        else
            isCancelled = true;

        return cancelled;
    }

    /**
     * Runs at most once: calls after a launch, or after a cancel made before start(), do nothing.
     */
    public void start() {
        if (asyncTask == null && !isCancelled) {
            assert (request != null);
            assert (client != null);
            assert (sliceSize > 0);
            assert (asyncTask == null);
            asyncTask = new AsyncHttpTask();
            // The request entity is wrapped for progress counting only when a listener is set and
            // the request can carry an entity; the task itself is the wrapper's listener.
            if (onUploadProgress != null && request instanceof HttpEntityEnclosingRequestBase) {
                HttpRequestUploadProgress.monitorRequest((HttpEntityEnclosingRequestBase) request, asyncTask);
            }
            // This client is passed as the task's single parameter, which doInBackground reads as
            // params[0].
            AsyncTaskUtil.execute(executor, asyncTask, this);
        }
    }
}
