/*
 * WebViewClient for the feedback page that logs load events and dismisses the business view
 * through BusinessManager. It dismisses on a load error and also when the page finishes loading.
 */
package com.hpplay.sdk.sink.business.view;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hpplay.sdk.sink.business.BusinessManager;
import com.hpplay.sdk.sink.util.SinkLog;

class FeedbackWebViewClient extends WebViewClient {
    final FeedbackLayout layout;

    FeedbackWebViewClient(FeedbackLayout feedbackLayout) {
        this.layout = feedbackLayout;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        SinkLog.i("FeedbackLayout", "onPageStarted");
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // From 23 upward the request-based overload below handles errors, so this legacy path acts
        // only on older systems and the view is not dismissed twice.
        if (Build.VERSION.SDK_INT < 23) {
            SinkLog.w("FeedbackLayout", "onReceivedError errorCode: " + errorCode + "  description: " + description);
            BusinessManager.getInstance().dismiss();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Unlike CommonWebViewClient there is no main-frame check, so a failing sub-resource also
        // dismisses the view.
        super.onReceivedError(view, request, error);
        SinkLog.w("FeedbackLayout", "onReceivedError, webResourceRequest error");
        BusinessManager.getInstance().dismiss();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // super is not called here; the method only logs and then dismisses the view once loading
        // ends.
        SinkLog.w("FeedbackLayout", "onPageFinished");
        BusinessManager.getInstance().dismiss();
    }
}
