/*
 * Reports how much of a request entity has been sent. monitorRequest replaces the request's entity
 * with a wrapper whose writeTo sends the output through a counting stream. That stream calls the
 * Listener synchronously after every write, passing the write's size, the running total and the
 * entity's content length. After the whole entity is written, it sends one extra call with -1 as a
 * completion marker.
 */
package com.velvanor.android.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.entity.HttpEntityWrapper;

public class HttpRequestUploadProgress {
    /**
     * The running total includes every byte passed through either write method; the expected total
     * is passed in unchanged by the constructor.
     */
    static class MonitoredOutputStream extends FilterOutputStream {
        private Listener onProgressListener;
        private long totalBytesWritten;
        private long totalBytesExpectedToWrite = -1;

        public MonitoredOutputStream(OutputStream out, long totalBytesExpectedToWrite, Listener onProgress) {
            super(out);
            this.totalBytesExpectedToWrite = totalBytesExpectedToWrite;
            this.onProgressListener = onProgress;
        }

        @Override
        public void write(int oneByte) throws IOException {
            super.write(oneByte);
            addBytesWritten(1);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            // Writes straight to the wrapped stream: FilterOutputStream's array write goes through
            // write(int) above, which would count every byte twice.
            out.write(buffer, offset, count);
            addBytesWritten(count);
        }
        
        private void addBytesWritten(int count) {
            this.totalBytesWritten += count;
            notifyProgress(count);
        }

        /**
         * Package-visible so the entity wrapper can send the -1 completion marker; the running
         * total is not changed by it.
         */
        void notifyProgress(int count) {
            this.onProgressListener.onUploadProgress(count, totalBytesWritten, totalBytesExpectedToWrite);
        }
    }

    static class MonitoredHttpEntityWrapper extends HttpEntityWrapper {
        private Listener onProgressListener;

        public MonitoredHttpEntityWrapper(HttpEntity wrappedEntity, Listener onProgressListener) {
            super(wrappedEntity);
            this.onProgressListener = onProgressListener;
        }

        @Override
        public void writeTo(OutputStream outstream) throws IOException {
            // The expected size is the wrapped entity's content length, passed through unchanged
            // even when it is negative.
            MonitoredOutputStream mon = new MonitoredOutputStream(outstream, getContentLength(), onProgressListener);
            super.writeTo(mon);

            // notify complete.
            mon.notifyProgress(-1);
        }
    }

    public interface Listener {
        // @param bytesWritten the amount of bytes written since last notification. -1 means complete.
        public void onUploadProgress(long bytesWritten, long totalBytesWritten, long totalBytesExpectedToWrite);
    }

    public static HttpEntity wrapHttpEntity(HttpEntity entity, Listener onProgress) {
        return new HttpRequestUploadProgress.MonitoredHttpEntityWrapper(entity, onProgress);
    }

    public static void monitorRequest(HttpEntityEnclosingRequestBase request, Listener onProgress) {
        // The wrapper replaces the original entity; a second call on the same request would wrap
        // it again, and each byte would then be reported to both listeners.
        request.setEntity(wrapHttpEntity(request.getEntity(), onProgress));
    }
}
