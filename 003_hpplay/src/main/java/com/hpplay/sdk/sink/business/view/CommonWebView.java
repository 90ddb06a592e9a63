/*
 * Wraps one WebView that fills this layout, sets it up for JavaScript pages with DOM storage and
 * an app cache, and forwards loading, back navigation, lifecycle and teardown calls to it. Setup
 * runs in the constructor in a fixed order: the WebView must exist before its settings are read
 * and before its clients are bound. A setup failure is logged instead of thrown, in which case
 * webView may be null.
 */
package com.hpplay.sdk.sink.business.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.WebViewHelper;

public class CommonWebView extends RelativeLayout {
    private static final String TAG = "CommonWebView";
    ErrorListener errorListener;
    WebView webView;
    private WebSettings webSettings;

    public CommonWebView(Context context) {
        this(context, null);
    }

    public CommonWebView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CommonWebView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        try {
            initWebView(context);
            configureSettings();
            bindClients();
        } catch (Exception e2) {
            SinkLog.w(TAG, "CommonWebView exception: " + e2);
            if (this.errorListener != null) {
                this.errorListener.onReceivedError();
            }
        }
    }

    private void initWebView(Context context) {
        WebViewHelper.prepare();
        this.webView = new WebView(context);
        // Starts as View.GONE, and no method in this class makes it visible. The -1, -1 parameters
        // below are MATCH_PARENT, so it fills the layout.
        this.webView.setVisibility(8);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        addView(this.webView, layoutParams);
    }

    private void configureSettings() {
        this.webSettings = this.webView.getSettings();
        this.webSettings.setDomStorageEnabled(true);
        // 8388608 bytes is an 8 MiB app cache limit.
        this.webSettings.setAppCacheMaxSize(8388608L);
        this.webSettings.setAllowFileAccess(false);
        this.webSettings.setAppCacheEnabled(true);
        this.webSettings.setJavaScriptEnabled(true);
        this.webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        this.webSettings.setUseWideViewPort(true);
        this.webSettings.setLoadWithOverviewMode(true);
    }

    private void bindClients() {
        this.webView.setWebViewClient(new CommonWebViewClient(this));
        this.webView.setWebChromeClient(new CommonWebChromeClient(this));
    }

    public void loadUrl(String str) {
        SinkLog.i(TAG, "load url:" + str);
        this.webView.loadUrl(str);
    }

    @SuppressLint("JavascriptInterface")
    public void addJavascriptBridge(Object obj) {
        // Page scripts reach the object through the global name JavaScriptHandler. Android exposes
        // it only after the next page load, so register it before loadUrl.
        this.webView.addJavascriptInterface(obj, "JavaScriptHandler");
    }

    /**
     * Returns true only when there was history to go back to. On false the caller is left to
     * handle the back key itself.
     */
    public boolean goBack() {
        boolean z = false;
        if (this.webView.canGoBack()) {
            this.webView.goBack();
            z = true;
        }
        return z;
    }

    public void onResume() {
        this.webView.onResume();
    }

    public void onPause() {
        this.webView.onPause();
    }

    /**
     * Hides the WebView before destroying it. After this call the WebView must not be used again.
     */
    public void destroyWebView() {
        this.webView.setVisibility(8);
        this.webView.destroy();
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }
}
