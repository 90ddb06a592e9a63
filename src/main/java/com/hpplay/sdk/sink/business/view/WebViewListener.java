/*
 * Page-load callbacks that CommonWebView's clients forward to; onReceivedError carries no details,
 * so implementers learn only that the page failed.
 */
package com.hpplay.sdk.sink.business.view;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface WebViewListener {

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onReceivedError();

    void onProgressChanged(WebView view, int newProgress);
}
