/*
 * Fetches a URI with an HTTP GET through the async simple client, writing the body into the
 * caller's stream and forwarding progress and the outcome to a StateListener. A client subclass
 * records the expected content length from the response entity and a running byte total, reporting
 * progress after each chunk. Only a 200 status has its body read. The finish listener maps success
 * with status 200 to onFinish and anything else to onFailure, and the returned handle cancels the
 * client.
 */
package com.velvanor.android.updatechecker.util.nora;

import android.net.Uri;

import com.velvanor.android.http.AsyncHttpClient;
import com.velvanor.android.http.AsyncHttpSimpleClient;

import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class SimpleFileDownloaderImpl implements FileDownloader {
    /**
     * Nothing in this class changes it, so every download passes -1 as the body size limit.
     */
    private long maximumFileSize = -1;

    public static class CancellableImpl implements FileDownloader.Cancellable {
        private final AsyncHttpSimpleClient client;

        private CancellableImpl(AsyncHttpSimpleClient client) {
            this.client = client;
        }

        @Override
        public void cancel() {
            this.client.cancel();
        }
    }

    static class AsyncHttpSimpleClientEx extends AsyncHttpSimpleClient {
        public AsyncHttpSimpleClientEx(FileDownloader.StateListener stateListener, HttpUriRequest urlRequest, OnFinishListener onFinishListener) {
            super(urlRequest, onFinishListener);
            this.stateListener = stateListener;
        }

        private final FileDownloader.StateListener stateListener;

        /**
         * Stays -1 when the entity is missing or gives no length, so the listener shows its
         * indeterminate message.
         */
        private long expectedContentLength = -1;
        private long totalBytesRead = 0;

        @Override
        public boolean shouldReadBodyForResponse(HttpResponse response) {
            // NOTE this would be insufficient for processing response codes in [200, 300).
            return (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK);
        }

        @Override
        public void onReceiveResponse(AsyncHttpClient client, HttpResponse response) {
            super.onReceiveResponse(client, response);

            final HttpEntity entity = response.getEntity();

            if ( entity != null ) {
                this.expectedContentLength = entity.getContentLength();
            } else {
                this.expectedContentLength = -1;
            }

            // Reports zero bytes first so the listener can show a message before any data arrives.
            this.stateListener.onProgress(0, this.expectedContentLength);
        }

        @Override
        public void onReceiveData(AsyncHttpClient client, byte[] data) {
            super.onReceiveData(client, data);

            // Running total across chunks, e.g. chunks of 4096 and 1000 bytes report 4096, then
            // 5096.
            this.totalBytesRead += data.length;

            this.stateListener.onProgress(this.totalBytesRead, this.expectedContentLength);
        }
    }

    @Override
    public FileDownloader.Cancellable download(Uri uri, OutputStream outputStream, final StateListener stateListener) {
        HttpGet get = new HttpGet(uri.toString());

        AsyncHttpSimpleClient.OnFinishListener finishListener = new AsyncHttpSimpleClient.OnFinishListener() {
            @Override
            public void onFinish(AsyncHttpSimpleClient sender, boolean succeeded) {
                // A status other than 200 leaves the body unread and still ends "succeeded": no file.
                if ( succeeded && sender.getResponse().getStatusLine().getStatusCode() == HttpStatus.SC_OK ) {
                    stateListener.onFinish();
                } else {
                    stateListener.onFailure();
                }
            }
        };

        AsyncHttpSimpleClientEx client = new AsyncHttpSimpleClientEx(stateListener, get, finishListener);

        client.setOutputStream(outputStream);
        client.setMaximumBodySize(maximumFileSize);
        client.start();

        return new CancellableImpl(client);
    }
}
