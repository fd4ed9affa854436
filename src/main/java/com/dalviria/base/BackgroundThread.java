/*
 * Runs posted work on one lazily started HandlerThread, so tasks run one at a time in order of
 * their due time; the synchronized getter makes concurrent first callers share a single thread and
 * handler.
 */
package com.dalviria.base;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The one IO thread: work posted here runs in order, one task after another.
 */
public class BackgroundThread {
    private static Handler sHandler;

    private static synchronized Handler getHandler() {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("io");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        return sHandler;
    }

    public static void postOnIOThread(Runnable task) {
        getHandler().post(task);
    }

    public static void postOnIOThreadDelay(Runnable task, long delayMillis) {
        getHandler().postDelayed(task, delayMillis);
    }

    /**
     * Removes only pending posts of this same Runnable instance; a task already running is not
     * stopped.
     */
    public static void revokeOnIOThread(Runnable task) {
        getHandler().removeCallbacks(task);
    }
}
