/*
 * Turns page-load callbacks of VipAuthWebView into reports: a start report on each page start, a
 * success report on each finish, and a failure report through the owner, which sends at most one.
 */
package com.hpplay.sdk.sink.business.view;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class VipAuthWebViewClient extends WebViewClient {
    final VipAuthWebView owner;

    VipAuthWebViewClient(VipAuthWebView owner) {
        this.owner = owner;
    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        super.onPageStarted(webView, s, bitmap);
        SinkLog.i("VipAuthWebView", "onPageStarted");
        SinkDataReport.getInstance().reportBuyVipPageLoadStart();
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String
            failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        // Below Android 6.0 only this overload reports; from 6.0 on, failures are left to the
        // request-based overload, which filters to the main frame.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            SinkLog.w("VipAuthWebView", "onReceivedError errorCode: " + errorCode + "  description: " +
                    description);
            owner.reportLoadFail();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        SinkLog.w("VipAuthWebView", "onReceivedError, webResourceRequest error");
        // Failures of sub-resources such as images or scripts do not count as a page failure.
        if (request.isForMainFrame()) {
            owner.reportLoadFail();
        }
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        SinkLog.w("VipAuthWebView", "onPageFinished");
        SinkDataReport.getInstance().reportBuyVipPageLoadSuccess();
    }
}
