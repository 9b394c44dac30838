/*
 * Contract for streaming a URI's content into an OutputStream, reporting progress, completion or
 * failure to a listener, and returning a handle that cancels the transfer.
 */
package com.velvanor.android.updatechecker.util.nora;

import android.net.Uri;

import java.io.OutputStream;

public interface FileDownloader {
    interface Cancellable {
        void cancel();
    }

    interface StateListener {
        void onProgress(long completed, long outOf);
        void onFinish();
        void onFailure();
    }

    Cancellable download(Uri uri, OutputStream outputStream, StateListener stateListener);
}
