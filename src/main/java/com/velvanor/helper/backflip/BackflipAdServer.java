/*
 * Contract for asynchronous ad loading: startLoading returns a Task handle, the listener later
 * gets an Advertisement or an Error for that same Task, and cancelLoading takes the handle.
 */
package com.velvanor.helper.backflip;

public interface BackflipAdServer {
    public static interface Task {
    }

    public static interface ResultListener {
        void onError(Task task, Error error);
        void onSuccess(Task task, Advertisement advertisement);
    }

    public static interface Error {
        String getDescription();
        Exception getException();
    }

    boolean cancelLoading(Task task); // immediately return.
    Task startLoading(ResultListener listener);
}
