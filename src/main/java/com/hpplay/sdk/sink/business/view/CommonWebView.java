/*
 * Wraps a WebView that the constructor builds, configures and binds to its clients, starting
 * hidden (GONE) and filling the layout. Callers then load URLs, expose a bridge object, forward
 * lifecycle calls and step back through history, and destroyWebView hides and destroys the
 * WebView. An exception during construction is logged and passed to errorListener if one is set.
 * LoadListener adds nothing to WebViewListener, and setOnLoadListener stores it in the same field
 * as setErrorListener.
 */
package com.hpplay.sdk.sink.business.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.WebViewUtils;

/**
 * 内置的浏览器，作业展示内容
 */
public class CommonWebView extends RelativeLayout {
    private static final String TAG = "CommonWebView";
    private WebSettings settings;
    WebView webView;
    WebViewListener errorListener;

    public CommonWebView(Context context) {
        this(context, null);
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            initWebView(context);
            configureSettings();
            bindClients();
        } catch (Exception e) {
            SinkLog.w(TAG, "CommonWebView exception: " + e);
            if (errorListener != null) {
                errorListener.onReceivedError();
            }
        }
    }

    private void initWebView(Context context) {
        WebViewUtils.hookWebView();
        webView = new WebView(context);
        webView.setVisibility(GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(webView, params);
    }

    /**
     * Enables DOM storage, AppCache and JavaScript for the WebView; file access stays disabled
     */
    private void configureSettings() {
        settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes.
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        settings.setAllowFileAccess(false);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

    }

    private void bindClients() {
        // Both clients receive this layout rather than the WebView itself.
        webView.setWebViewClient(new CommonWebViewClient(this));
        webView.setWebChromeClient(new CommonWebChromeClient(this));
    }

    public void loadUrl(String url) {
        SinkLog.i(TAG, "load url:" + url);
        webView.loadUrl(url);
    }

    /**
     * Exposes the given object to the page as "JavaScriptHandler"
     */
    @SuppressLint("JavascriptInterface")
    public void addJavascriptHandler(Object jsBridgeInstance) {
        webView.addJavascriptInterface(jsBridgeInstance, "JavaScriptHandler");
    }


    /**
     * Returns true only when there was history to go back to, so a caller can handle BACK itself
     * when this returns false.
     */
    public boolean goBack() {
        boolean isBack = false;
        if (webView.canGoBack()) {
            webView.goBack();
            isBack = true;
        }
        return isBack;
    }

    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    /**
     * After destroy the WebView must not be used, and later loadUrl, goBack or lifecycle calls on
     * this view would still reach the destroyed instance.
     */
    public void destroyWebView() {
        webView.setVisibility(GONE);
        webView.destroy();
    }

    public void setErrorListener(WebViewListener errorListener) {
        this.errorListener = errorListener;
    }

    public interface LoadListener extends WebViewListener {
    }

    /**
     * A LoadListener is also a WebViewListener, so it replaces any error listener set earlier.
     */
    public void setOnLoadListener(LoadListener listener) {
        setErrorListener(listener);
    }
}
