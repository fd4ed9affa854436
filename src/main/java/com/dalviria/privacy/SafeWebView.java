/*
 * WebView subclass whose getUrl can be called from any thread, and which stores
 * render-process-gone state for its callers. Off the main thread, getUrl posts a read to the main
 * looper through mHandler and blocks on a queue. getUrlFromSuper turns a null URL into an empty
 * string so the result can pass through that queue. The gone flag and the counter are plain fields
 * that only their own accessors touch.
 */
package com.dalviria.privacy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.webkit.WebView;

import java.util.concurrent.LinkedBlockingQueue;

public class SafeWebView extends WebView {
    public static final int MAX_RELOAD_TIMES_RP_GONE = 3;

    public SafeWebView(Context context) {
        super(context);
    }

    public SafeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SafeWebView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SafeWebView(Context context, AttributeSet attrs, int defStyleAttr,
            boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    /**
     * Bound to the main looper when the view is constructed, so posted reads always run on the UI
     * thread, whichever thread built the view.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * True only when the calling thread's looper is the main one; a thread without a looper gets
     * null here and counts as off the UI thread.
     */
    private boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * LinkedBlockingQueue rejects null elements with a NullPointerException, so a missing URL
     * becomes an empty string before it is queued.
     */
    private String getUrlFromSuper() {
        String url = super.getUrl();
        if (url == null) {
            return "";
        } else {
            return url;
        }
    }

    /**
     * Off the UI thread, reads the URL on the main looper and waits for the result.
     */
    @Override
    @ViewDebug.ExportedProperty(category = "webview")
    public final String getUrl() {
        // On the UI thread the superclass is called directly, so a page with no URL returns null
        // here but an empty string through the posted path.
        if (isUiThread()) {
            return super.getUrl();
        }

        // A fresh queue for each call keeps concurrent callers from taking each other's result.
        final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                queue.add(getUrlFromSuper());
            }
        });

        String url = null;
        try {
            // Blocks until the main thread runs the posted read. If interrupted, the method
            // returns null and the thread keeps its interrupt flag.
            url = queue.take();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return url;
    }

    /**
     * Set by whatever code handles the loss of the render process; this class only stores the
     * flag.
     */
    private boolean mRenderProcessGone;

    public void setRenderProcessGone(boolean renderProcessGone) {
        mRenderProcessGone = renderProcessGone;
    }

    public boolean isRenderProcessGone() {
        return mRenderProcessGone;
    }

    private int mRPGoneCount = 0;

    public void setRPGoneCount(int rPGoneCount) {
        mRPGoneCount = rPGoneCount;
    }

    public int getRPGoneCount() {
        return mRPGoneCount;
    }

    /**
     * Adds one for each loss, for example 0 to 1; resetting the count goes through setRPGoneCount.
     */
    public void increaseRPGoneCount() {
        mRPGoneCount++;
    }
}
