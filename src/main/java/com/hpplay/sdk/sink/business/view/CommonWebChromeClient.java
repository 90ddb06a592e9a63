/*
 * Chrome-side callbacks for CommonWebView. They forward progress to its errorListener and reveal
 * the inner web view once loading reaches 100. On API levels below 23 they also treat a page title
 * with an error marker as a load failure.
 */
package com.hpplay.sdk.sink.business.view;

import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class CommonWebChromeClient extends WebChromeClient {
    final CommonWebView webView;

    CommonWebChromeClient(CommonWebView commonWebView) {
        webView = commonWebView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (webView.errorListener != null) {
            webView.errorListener.onProgressChanged(view, newProgress);
        }
        // Either this path or CommonWebViewClient.onPageFinished can make the inner view visible;
        // 100 is full progress.
        if (newProgress >= 100) {
            webView.webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // 低版本系统通过页面标题识别错误页
        SinkLog.i("CommonWebView", "onReceivedError 4, " + title);
        if (Build.VERSION.SDK_INT < 23) {
            // A plain substring match, so a title such as "Error Page", or any title merely
            // containing "500", triggers the error callback.
            if (title.contains("404") || title.contains("500") || title.contains("Error")) {
                if (webView.errorListener != null) {
                    webView.errorListener.onReceivedError();
                }
            }
        }
    }
}
