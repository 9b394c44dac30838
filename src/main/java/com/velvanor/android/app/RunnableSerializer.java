/*
 * Runs queued Runnables one at a time. push starts one only when none is current, and the next
 * runs only after next() is called with the current one. Each Runnable runs on the caller's thread
 * while the lock is held.
 */
package com.velvanor.android.app;

import java.util.ArrayList;

public class RunnableSerializer {
    private Runnable currentRunnable;
    private ArrayList<Runnable> queue = new ArrayList<Runnable>();

    public void push(Runnable runnable) {
        queue.add(runnable);
        kick();
    }

    public synchronized void next(Runnable runnable) {
        if (runnable != currentRunnable) {
            throw new IllegalArgumentException("runnable mismatch. The given one is not the current one.");
        }
        currentRunnable = null;
        kick();
    }

    private synchronized void kick() {
        if (currentRunnable == null && !queue.isEmpty()) {
            currentRunnable = queue.remove(0);
            currentRunnable.run();
        }
    }
}
