/*
 * Hosts a web page with JavaScript enabled and a JavaScriptHandler bridge, and loads it as soon as
 * it is constructed. Construction loads the URL, then sends a page-entry report under a code
 * chosen by the entry mode. VipAuthWebViewClient reports load start, success and failure, and
 * failures go through reportLoadFail, which sends at most one. The caller passes key events to
 * handleKeyEvent; a released back key notifies both listeners and detaches the client.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class VipAuthWebView extends WebView {

    private boolean reported = false;
    private final String tag = "VipAuthWebView";
    Context context;
    Session config;
    private WebViewClient client = new VipAuthWebViewClient(VipAuthWebView.this);
    String extra;
    private ViewDestroyListener destroyListener;
    private VipAuthWebViewListener webViewListener;
    boolean enableRetry;

    /**
     * The web client calls this for each load error; the reported flag reduces them to one report
     * per view.
     */
    final void reportLoadFail() {
        if (!reported) {
            SinkLog.i(tag, "reportLoadFail");
            SinkDataReport.getInstance().reportBuyVipPageLoadFail();
            reported = true;
        }

    }

    // placeholder key characters
    static final int[] charCodes = new int[]{67, 72, 65, 78, 71, 69, 95, 77, 69};
    /**
     * Entry mode, one of the MODE constants; it picks the entry report code and is passed back to
     * VipAuthWebViewListener on exit.
     */
    int type;
    public static final int MODE_SECOND = 2;
    public static final int MODE_THIRD = 8;
    public static final int MODE_FIRST = 1;

    public void setDestroyListener(ViewDestroyListener l) {
        destroyListener = l;
    }

    public void setWebViewListener(VipAuthWebViewListener l) {
        webViewListener = l;
    }

    /**
     * Told when the page is left with the back key; gets the entry mode the page was opened with.
     */
    public interface VipAuthWebViewListener {
        void onDestroy(int authState);
    }

    public interface OnWebViewFinishedListener {
        void onWebViewFinished();
    }

    /**
     * Told when the cloud kicks the logged-in user out while the page is open.
     */
    public interface IWebViewLogoutKickListener {
        void onLogoutKick();
    }

    public VipAuthWebView(Context context, String url, boolean enableRetry, int type) {
        this(context, url, "", enableRetry, type);
    }

    /**
     * Uses MODE_FIRST with retry enabled; the other public constructor passes an empty extra
     * instead.
     */
    public VipAuthWebView(Context context, String url, String extra) {
        this(context, url, extra, true, MODE_FIRST);
    }

    private VipAuthWebView(Context context, String url, String extra, boolean enableRetry, int
            type) {
        super(context);
        this.context = context;
        this.config = Session.getInstance();
        this.type = type;
        this.extra = extra;
        this.enableRetry = enableRetry;
        // The page starts loading before the entry report is sent.
        setupAndLoad(url);
        reportStart();
    }

    private void reportStart() {
        // MODE_FIRST, MODE_THIRD and MODE_SECOND send codes 031, 032 and 050; any other type sends
        // no entry report.
        switch (type) {
            case MODE_FIRST:
                SinkDataReport.getInstance().reportEnterVipPage("031");
                break;
            case MODE_THIRD:
                SinkDataReport.getInstance().reportEnterVipPage("032");
                break;
            case MODE_SECOND:
                SinkDataReport.getInstance().reportEnterVipPage("050");
                break;
            default:
        }
    }


    private void setupAndLoad(String url) {
        WebSettings webSettings = getSettings();
        webSettings.setDomStorageEnabled(true);
        // App cache is capped at 1024 * 1024 * 8 = 8,388,608 bytes.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        webSettings.setAllowFileAccess(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        // The bridge is added before loadUrl so the first page can already call it as
        // JavaScriptHandler.
        addJavascriptInterface(new VipAuthJsBridge(VipAuthWebView.this),
                "JavaScriptHandler");
        setWebViewClient(client);
        SinkLog.i(tag, "load url: " + url);
        loadUrl(url);
        requestFocus();
    }

    /**
     * Casts each int to a char in order; returns null for a null or zero-length array.
     */
    String charsToString(int[] chars) {
        String ret = null;
        if (chars != null && chars.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (int code : chars) {
                builder.append((char) code);
            }
            ret = builder.toString();
        }
        return ret;
    }

    /**
     * Acts only on the first release of the back key, ignoring repeats and the down event.
     * Listeners are told before the client is detached, so no page callbacks report after exit.
     * Returns false for every other key so the caller can handle it.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent
                .KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (destroyListener != null) {
                SinkLog.i("VipAuthWebView", "destroy web view..");
                destroyListener.onDestroy();
            }
            if (webViewListener != null) {
                webViewListener.onDestroy(type);
            }
            setWebViewClient(null);
            client = null;
            return true;
        }
        return false;
    }

}
