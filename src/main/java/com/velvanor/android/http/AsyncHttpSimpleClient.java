package com.velvanor.android.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Collects the response body into an OutputStream, which is a ByteArrayOutputStream unless one is
 * given, and reports a single finish callback with a success flag.
 */
public class AsyncHttpSimpleClient implements AsyncHttpClient.DataDelegate, AsyncHttpClient.OnUploadProgressListener {
    public static interface OnFinishListener {
        /**
         * Called when the async http client finishes.
         * 
         * @param client
         *            the instance of async http client.
         * @param success
         *            false if the async client stops due to errors. true if the
         *            async client stops normally.
         */
        public void onFinish(AsyncHttpSimpleClient client, boolean success);
    }

    public static interface OnUploadProgressListener {
        public void onUploadProgress(AsyncHttpSimpleClient client, long bytesWritten, long totalBytesWritten,
                long totalBytesExpectedToWrite);
    }

    public static class MaximumBodySizeExceedException extends RuntimeException {

        private static final long serialVersionUID = 1L;

    }

    private AsyncHttpClient asyncHttpClient;
    private OnFinishListener onFinishListener;
    private HttpUriRequest request;
    private OutputStream outputStream;
    private HttpResponse response;
    private Exception failureReason;
    private AsyncHttpClient.Attributes clientAttributes;
    private OnUploadProgressListener onUploadProgressListener;
    boolean cancelled;
    private long totalBodySize;
    /**
     * A negative limit means unlimited. The two-argument constructor uses 4 MiB, which is 4194304
     * bytes.
     */
    private long maximumBodySize = -1;

    private AsyncHttpSimpleClient() {
        this(null, null);
    }

    public AsyncHttpSimpleClient(HttpUriRequest request, OnFinishListener onFinishListener) {
        this(request, 4 * 1024 * 1024, onFinishListener);
    }

    public AsyncHttpSimpleClient(HttpUriRequest request, long maximumBodySize, OnFinishListener onFinishListener) {
        this(request, maximumBodySize, null, onFinishListener);
    }

    public AsyncHttpSimpleClient(HttpUriRequest request, long maximumBodySize, OutputStream outputStream,
            OnFinishListener onFinishListener) {
        this.request = request;
        this.maximumBodySize = maximumBodySize;
        this.outputStream = outputStream;
        this.onFinishListener = onFinishListener;
    }

    public AsyncHttpSimpleClient(AsyncHttpClient.Attributes clientAttributes, HttpUriRequest request,
            OnFinishListener onFinishListener) {
        this(request, onFinishListener);
        // Copied so that the dataDelegate call in prepareClientAttributes does not alter the
        // caller's Attributes.
        this.clientAttributes = clientAttributes == null ? null : new AsyncHttpClient.Attributes(clientAttributes);
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void setOutputStream(OutputStream outputStream) {
        ensureNotStarted();
        this.outputStream = outputStream;
    }

    public OnUploadProgressListener getOnUploadProgressListener() {
        return onUploadProgressListener;
    }

    public void setOnUploadProgressListener(OnUploadProgressListener onUploadProgressListener) {
        ensureNotStarted();
        this.onUploadProgressListener = onUploadProgressListener;
    }

    /**
     * Get the maximum body size. The http entity will be dropped if its size
     * exceeds the maximum body size.
     * 
     * @return maximum body size, -1 means there is no limit.
     */
    public long getMaximumBodySize() {
        return maximumBodySize;
    }

    /**
     * Set the maximum body size.
     * 
     * @param maximumBodySize
     *            the maximum body size. The http entity will be dropped if its
     *            size exceeds the maximum body size. -1 means there is no
     *            limit.
     */
    public void setMaximumBodySize(long maximumBodySize) {
        ensureNotStarted();
        this.maximumBodySize = maximumBodySize;
    }

    /**
     * Settings are read when the inner client is created, so changing them after start would have
     * no effect.
     */
    private void ensureNotStarted() {
        if (asyncHttpClient != null) {
            throw new IllegalStateException("the client has been started already");
        }
    }

    public void start() {
        if (!cancelled && asyncHttpClient == null) {
            if (this.outputStream == null) {
                this.outputStream = new ByteArrayOutputStream();
            }
            asyncHttpClient = startAsyncHttpClient(this.request, prepareClientAttributes());            
        }
    }

    public void cancel() {
        if (!cancelled) {
            if (asyncHttpClient != null) {
                asyncHttpClient.cancel();
            }
            cancelled = true;
        }
    }

    /**
     * Subclasses can return false to skip the body. The finish then reports success with an empty
     * body.
     */
    public boolean shouldReadBodyForResponse(HttpResponse response) {
        return true;
    }

    protected AsyncHttpClient startAsyncHttpClient(HttpUriRequest request, AsyncHttpClient.Attributes clientAttributes) {
        AsyncHttpClient client = new AsyncHttpClient(request, clientAttributes);
        client.start();
        return client;
    }

    /**
     * Overwrites any data listeners in the attributes with this object. Upload progress is only
     * hooked when a listener exists, so no entity wrapping happens otherwise.
     */
    protected AsyncHttpClient.Attributes prepareClientAttributes() {
        AsyncHttpClient.Attributes clientAttributes = this.clientAttributes == null ? new AsyncHttpClient.Attributes()
                : this.clientAttributes;
        clientAttributes.dataDelegate(this);
        if (onUploadProgressListener != null) {
            clientAttributes.onUploadProgress(this);
        }
        return clientAttributes;
    }

    /**
     * Get the bytes of body.
     * 
     * @return the bytes in the out put stream if and only if the output stream
     *         is a ByteArrayOutputStream, an empty array otherwise.
     */
    public byte[] getBodyBytes() {
        byte[] bodyBytes = null;
        OutputStream os = getOutputStream();
        if (os != null && (os instanceof ByteArrayOutputStream))
            bodyBytes = ((ByteArrayOutputStream) os).toByteArray();
        return bodyBytes != null ? bodyBytes : new byte[0];
    }

    public HttpResponse getResponse() {
        return response;
    }

    public Exception getException() {
        return failureReason;
    }

    /**
     * onFinishListener must be non-null, because it is called without a check.
     */
    private void onFinish(boolean success) {
        this.onFinishListener.onFinish(this, success);
    }

    /**
     * The limit is checked before writing, so the slice that crosses the limit is never stored.
     * The total counts only slices that pass through here.
     */
    private void appendBytes(byte[] data) throws IOException {
        if (this.maximumBodySize >= 0) {
            this.totalBodySize += data.length;
            if (this.totalBodySize > this.maximumBodySize) {
                // Thrown to onReceiveData, which turns it into a failure and cancels the transfer.
                throw new MaximumBodySizeExceedException();
            }
        }
        this.getOutputStream().write(data);
    }

    @Override
    public void onFinishLoading(AsyncHttpClient client) {
        onFinish(true);
    }

    @Override
    public void onFailure(AsyncHttpClient client, Exception e) {
        this.failureReason = e;
        onFinish(false);
    }

    @Override
    public void onReceiveResponse(AsyncHttpClient client, HttpResponse response) {
        this.response = response;
        // check here if we should cancel reading the body of the request.
        if (!shouldReadBodyForResponse(response)) {
            // Cancelling stops body reading; slices already read are dropped by onReceiveData, so
            // this onFinish is the only one.
            cancel();
            onFinish(true);
        }
    }

    @Override
    public void onReceiveData(AsyncHttpClient client, byte[] data) {
        // Slices published before a cancel still arrive; they are dropped.
        if (cancelled) {
            return;
        }
        try {
            appendBytes(data);
        } catch (Exception e) {
            this.failureReason = e;
            // The cancel ensures that no later slice or finish callback follows this failure
            // report.
            cancel();
            onFinish(false);
        }
    }

    @Override
    public void onUploadProgress(long bytesWritten, long totalBytesWritten, long totalBytesExpectedToWrite) {
        if (onUploadProgressListener != null) {
            onUploadProgressListener.onUploadProgress(this, bytesWritten, totalBytesWritten, totalBytesExpectedToWrite);
        }
    }
}
