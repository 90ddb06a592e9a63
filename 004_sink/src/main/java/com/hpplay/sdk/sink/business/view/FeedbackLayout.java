/*
 * Shows a feedback page full-screen in a dark WebView that showWebView builds on demand, with
 * JavaScript, DOM storage and AppCache enabled and a bridge object exposed as JavaScriptHandler.
 * showWebView must run before the layout shows anything; it records the type, initialises the
 * business manager with the stored context and gives the WebView focus. Releasing the BACK key
 * calls release, which dismisses through the business manager and drops the WebView.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.BusinessManager;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.WebViewUtil;

/**
 * 用于展示问题反馈 url
 */
public class FeedbackLayout extends RelativeLayout {

    private static final String TAG = "FeedbackLayout";

    WebView webView;

    private Context context;

    private WebViewClient webViewClient = new FeedbackWebViewClient(this);

    int type;

    public FeedbackLayout(Context context) {
        super(context);
        this.context = context;
    }

    public void showWebView(String url, int type) {
        SinkLog.i(TAG, "showWebView");
        this.type = type;
        WebViewUtil.prepare();
        webView = new WebView(context);
        webView.setBackgroundColor(Color.parseColor("#1E2026"));
        setFocusable(false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(webView, params);
        BusinessManager.getInstance().init(context);
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes, i.e. 8 MB.
        settings.setAppCacheMaxSize(1024 * 1024 * 8);
        settings.setAllowFileAccess(false);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.addJavascriptInterface(new FeedbackJsBridge(this), "JavaScriptHandler");
        webView.loadUrl(url);
        webView.setFocusable(true);
        webView.requestFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // Only ACTION_UP releases; ACTION_DOWN goes through normal dispatch, and returning
                // false after release reports the event as not consumed.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    release();
                    ret = false;
                } else {
                    ret = super.dispatchKeyEvent(event);
                }
                break;
            default:
                ret = super.dispatchKeyEvent(event);

        }
        return ret;
    }

    public void release() {
        SinkLog.i(TAG, "release");
        BusinessManager.getInstance().dismiss();

        // removeAllViews detaches every child, and nulling webView makes a second release skip
        // this block, though BusinessManager dismiss still runs on each call.
        if (webView != null) {
            this.removeAllViews();
            webView = null;
        }

    }


}
