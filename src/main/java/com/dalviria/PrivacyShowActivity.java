/*
 * Shows a web page whose URL arrives as an Intent extra, usually started through openUrl. onCreate
 * sets up the WebView with initWebView and loads the URL. The client cancels pages with SSL errors
 * and tracks the started URL. On a render-process crash it swaps in a new SafeWebView under the
 * same id, runs initWebView again and reloads. Back steps through web history before closing, and
 * onDestroy detaches and destroys the current WebView.
 */
package com.dalviria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalviria.privacy.SafeWebView;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

public class PrivacyShowActivity extends AppCompatActivity {
    /**
     * Render-process crashes are answered with a new WebView at most this many times per page.
     */
    public static final int MAX_RELOAD_TIMES_RP_GONE = 3;
    private SafeWebView mWebView;
    private ImageView mBackView;
    /**
     * Intent extra key; openUrl writes it and onCreate reads it.
     */
    private static final String URL = "PARAMS_URL";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_activity_layout);
        getSupportActionBar().hide();
        mBackView = findViewById(R.id.back);
        mBackView.setOnClickListener((v) -> {
            finish();
        });
        initWebView();
        String url = getIntent().getStringExtra(URL);
        mWebView.loadUrl(url);
    }

    /**
     * WebView 初始化
     */
    private void initWebView() {
        mWebView = findViewById(R.id.webview);
        WebSettings ws = mWebView.getSettings();
        ws.setSupportZoom(false);
        ws.setDomStorageEnabled(true);
        // Cached content is used when present, and the network otherwise.
        ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Each call installs a new client, so startUrl starts empty again after a WebView swap.
        mWebView.setWebViewClient(new SafeWebViewClient() {
            private String startUrl;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Calling super keeps SafeWebViewClient's reset of the crash flag.
                super.onPageStarted(view, url, favicon);
                startUrl = url;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A load of the URL of the page that just started is done in this view and
                // reported as handled. Other URLs go to the default handling.
                if (startUrl != null && startUrl.equals(url)) {
                    view.loadUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }


            /**
             * 加载有问题 干掉
             */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling means a page with a certificate error is not shown.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the screen only when none is left.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detached from its parent before destroy, so the view tree keeps no destroyed WebView.
        if (mWebView != null) {
            if (mWebView.getParent() != null) {
                ((ViewGroup)mWebView.getParent()).removeView(mWebView);
            }

            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * 打开URL
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent();
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setClassName(context, PrivacyShowActivity.class.getName());
        // Limits the intent to this app's own package.
        intent.setPackage(context.getPackageName());
        intent.putExtra(PrivacyShowActivity.URL, url);
        context.startActivity(intent);
    }

    /**
     * Keeps SafeWebView's crash flag and crash count in step with page starts and render crashes.
     */
    public class SafeWebViewClient extends WebViewClient{

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Each new page start clears the crash flag, but the count is not reset.
            if (view instanceof SafeWebView) {
                ((SafeWebView) view).setRenderProcessGone(false);
            }
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (view instanceof SafeWebView) {
                final SafeWebView webView = (SafeWebView) view;
                webView.setRenderProcessGone(true);
                webView.increaseRPGoneCount();

                // The count reaches 1, 2 and 3 on the first three crashes, and each of those gets
                // a replacement. The fourth exceeds the limit and falls through to super.
                if (webView.getRPGoneCount() <= MAX_RELOAD_TIMES_RP_GONE) {
                    // A WebView whose render process is gone can't be used again: a new one takes
                    // its place, keeps the count and loads the same page.
                    String url = webView.getUrl();
                    ViewGroup parent = (ViewGroup) webView.getParent();
                    int index = parent.indexOfChild(webView);
                    SafeWebView fresh = new SafeWebView(PrivacyShowActivity.this);
                    // The same id lets initWebView find the new view with findViewById and point
                    // mWebView at it.
                    fresh.setId(webView.getId());
                    fresh.setRPGoneCount(webView.getRPGoneCount());
                    parent.removeView(webView);
                    parent.addView(fresh, index, webView.getLayoutParams());
                    webView.destroy();
                    initWebView();
                    mWebView.loadUrl(url);
                    // Returning true reports the crash as handled, so the app keeps running.
                    return true;
                }
            }
            // The default returns false, which lets the system end the app process.
            return super.onRenderProcessGone(view, detail);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPause(this);
    }
}
