/*
 * Forwards CommonWebView's page start, finish and failure events to its errorListener, which may
 * be null, so every call is guarded. Error reporting is split by API level. Below 23 the legacy
 * error callback fires. The request-based callbacks report only failures of the main frame, so a
 * broken image or script does not fail the whole page. The inner view is shown on finish whether
 * or not an error was reported.
 */
package com.hpplay.sdk.sink.business.view;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class CommonWebViewClient extends WebViewClient {
    final CommonWebView webView;

    CommonWebViewClient(CommonWebView commonWebView) {
        webView = commonWebView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Defers to the default, so the WebView loads links itself.
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (webView.errorListener != null) {
            webView.errorListener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (webView.errorListener != null) {
            webView.errorListener.onPageFinished(view, url);
        }
        // Runs even after an error, so an error page can still become visible unless the listener
        // has already removed it.
        webView.webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        SinkLog.i("CommonWebView", "onReceivedError 1");
        // On 23 and above the request-based overload below reports main-frame errors, so this
        // guard keeps one failure from being reported twice.
        if (Build.VERSION.SDK_INT < 23) {
            if (webView.errorListener != null) {
                webView.errorListener.onReceivedError();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        SinkLog.i("CommonWebView", "onReceivedError 2");
        // isForMainFrame filters out failed sub-resources such as images or scripts.
        if (webView.errorListener != null && request.isForMainFrame()) {
            webView.errorListener.onReceivedError();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        SinkLog.i("CommonWebView", "onReceivedError 3, " + errorResponse.getStatusCode());
        // An HTTP error status, for example a 404 for the page itself, is reported only for the
        // main frame; a 404 on an icon is just logged.
        if (webView.errorListener != null && request.isForMainFrame()) {
            webView.errorListener.onReceivedError();
        }
    }
}
