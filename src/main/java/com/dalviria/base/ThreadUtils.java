/*
 * Posts, delays and removes work on the main looper through one lazily made Handler, and checks
 * that the caller is on the main thread.
 */
package com.dalviria.base;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the UI thread.
 */
public class ThreadUtils {
    private static Handler sUiHandler;

    private static synchronized Handler getUiHandler() {
        if (sUiHandler == null) {
            sUiHandler = new Handler(Looper.getMainLooper());
        }
        return sUiHandler;
    }

    public static Looper getUiThreadLooper() {
        return Looper.getMainLooper();
    }

    public static void postOnUiThread(Runnable task) {
        getUiHandler().post(task);
    }

    public static void postOnUiThreadDelayed(Runnable task, long delayMillis) {
        getUiHandler().postDelayed(task, delayMillis);
    }

    public static void revokeOnUIThread(Runnable task) {
        getUiHandler().removeCallbacks(task);
    }

    public static void assertOnUiThread() {
        // Compares loopers, so every other thread throws, including one with no looper, where
        // myLooper returns null.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on the UI thread");
        }
    }
}
