/*
 * Asks the media scanner to scan one or more files one after another over a single
 * MediaScannerConnection. Once connected, the client scans the first path. Each completed scan is
 * reported to the optional callback and then starts the next path. After the last path the
 * connection is disconnected.
 */
package com.velvanor.android;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScannerUtil {
    public static interface OnScanCompletedListener {
        public void onScanCompleted(String path, Uri uri);
    }

    public static void scanFile(Context context, String path, String mimeType, OnScanCompletedListener callback) {
        _scanFiles(context, new String[] {path}, new String[] {mimeType}, callback);
    }

    public static void scanFiles(Context context, String[] paths, String[] mimeTypes, OnScanCompletedListener callback) {
        _scanFiles(context, paths, mimeTypes, callback);
    }

    /**
     * mimeTypes may be null; otherwise it must be at least as long as paths. An empty paths array
     * disconnects as soon as the connection is made.
     */
    private static void _scanFiles(Context context, String[] paths, String[] mimeTypes, OnScanCompletedListener callback) {
        Client client = new Client() {
            private int nextIndex = 0;

            @Override
            public void onMediaScannerConnected() {
                scanNextPath();
            }

            // nextIndex is advanced before scanFile, so when onScanCompleted calls back here it
            // picks up the following path.
            private void scanNextPath() {
                if (this.nextIndex >= paths.length) {
                    this.connection.disconnect();
                    return;
                }
                final String path = paths[nextIndex];
                final String type = mimeTypes ==null ? null : mimeTypes[nextIndex];
                this.nextIndex++;
                this.connection.scanFile(path, type);
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                if (callback != null) {
                    callback.onScanCompleted(path, uri);
                }
                scanNextPath();
            }
        };
        // The connection is assigned before connect so that the callbacks can use it.
        client.connection = new MediaScannerConnection(context, client);
        client.connection.connect();
    }

    abstract static class Client implements MediaScannerConnection.MediaScannerConnectionClient {
        public MediaScannerConnection connection;

        private Client() {}
    }
}
