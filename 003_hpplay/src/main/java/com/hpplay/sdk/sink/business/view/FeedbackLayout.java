/*
 * Hosts a feedback web page in a newly created WebView, gives the page a JavaScript bridge, and
 * reports the result of a log upload back to the page. showWebView builds and loads the page and
 * opens the UI session. release removes the page and dismisses that session, and it runs when the
 * back key is released. onUploadLogResult and release are both synchronized on this layout, so a
 * result cannot be delivered while the WebView is being dropped.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.api.UploadLogResult;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.WebViewHelper;

public class FeedbackLayout extends RelativeLayout {
    private static final String TAG = "FeedbackLayout";
    private Context context;
    /**
     * Set by showWebView; nothing in this class reads it.
     */
    int position;
    private WebView webView;
    /**
     * Created once per layout and reused by every WebView that showWebView builds.
     */
    private WebViewClient webViewClient = new FeedbackWebViewClient(this);

    public FeedbackLayout(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Each call creates and adds a new WebView on top of any children already present.
     */
    public void showWebView(String str, int position) {
        SinkLog.i(TAG, "showWebView");
        this.position = position;
        WebViewHelper.prepare();
        this.webView = new WebView(this.context);
        this.webView.setBackgroundColor(Color.parseColor("#1E2026"));
        // The layout gives up focus so that the WebView, which requests focus at the end, receives
        // key input.
        setFocusable(false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        addView(this.webView, layoutParams);
        UISession.getInstance().show(this.context);
        WebSettings settings = this.webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setAppCacheMaxSize(8388608L);
        settings.setAllowFileAccess(false);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        this.webView.setWebViewClient(this.webViewClient);
        // The bridge is registered before loadUrl so that the first page load already sees
        // JavaScriptHandler.
        this.webView.addJavascriptInterface(new FeedbackJsBridge(this), "JavaScriptHandler");
        this.webView.loadUrl(str);
        this.webView.setFocusable(true);
        this.webView.requestFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        switch (keyEvent.getKeyCode()) {
            case 4:
                // Key code 4 with action 1 is BACK released (ACTION_UP). It releases the page and
                // returns false without passing the event on. The key-down and all other keys go
                // to the default dispatch.
                if (keyEvent.getAction() == 1) {
                    release();
                    return false;
                }
                break;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    protected synchronized void onUploadLogResult(UploadLogResult uploadLogResult) {
        boolean z = false;
        try {
            // Success needs a non-null result whose code, trimmed and compared ignoring case,
            // equals 200. For example, " 200 " succeeds, while null, an empty code or "500" count
            // as failure.
            if (uploadLogResult == null || TextUtils.isEmpty(uploadLogResult.code) || !uploadLogResult.code.trim().equalsIgnoreCase("200")) {
                SinkLog.i(TAG, "callAndroid,upload log fail");
                z = true;
            } else {
                SinkLog.i(TAG, "callAndroid,upload log success");
            }
            if (this.webView != null) {
                // Calls window.lebo.asynCallbackForAndroid on the page with 0 for success or -1
                // for failure.
                String str = "Javascript:window.lebo.asynCallbackForAndroid(" + (z ? -1 : 0) + ")";
                // evaluateJavascript is available from API 19. Older devices run the script by
                // loading it as a javascript: URL.
                if (Build.VERSION.SDK_INT >= 19) {
                    this.webView.evaluateJavascript(str, null);
                } else {
                    this.webView.loadUrl(str);
                }
            }
        } catch (Exception e2) {
            SinkLog.w(TAG, e2);
        }
    }

    /**
     * A second call still dismisses the UI session, but skips view removal because webView is
     * already null.
     */
    public synchronized void release() {
        SinkLog.i(TAG, "release");
        UISession.getInstance().dismiss();
        if (this.webView != null) {
            removeAllViews();
            this.webView = null;
        }
    }
}
