/*
 * Listens to the agreement page's load events and reacts only to errors, ignoring page start,
 * finish and progress.
 */
package com.hpplay.sdk.sink.business.view;

import android.graphics.Bitmap;
import android.webkit.WebView;

class AgreementWebListener implements WebViewListener {
    final AgreementLayout layout;

    AgreementWebListener(AgreementLayout agreementLayout2) {
        layout = agreementLayout2;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap bitmap) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public void onReceivedError() {
        // 错误时直接关闭
        layout.removeAllViews();
        // Nulled before close, so later null checks such as WebFocusRunnable's skip the torn-down
        // page.
        layout.webView = null;
        layout.close();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
    }
}
