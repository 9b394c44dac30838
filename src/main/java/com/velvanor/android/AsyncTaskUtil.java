/*
 * Runs the task on the given executor when the API level is Honeycomb or later and an executor is
 * given; otherwise it uses plain execute.
 */
package com.velvanor.android;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executor;

public class AsyncTaskUtil {
    public static <A> AsyncTask<A,?,?> execute(Executor executor, AsyncTask<A,?,?> task, A... params) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && executor != null
            ? task.executeOnExecutor(executor, params)
            : task.execute(params);
    }
}
