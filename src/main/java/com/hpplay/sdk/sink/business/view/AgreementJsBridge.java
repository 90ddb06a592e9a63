/*
 * Exposes agreeService to page JavaScript; a call only logs and posts message 1 to the layout's
 * handler, so the handler's thread acts on the agreement.
 */
package com.hpplay.sdk.sink.business.view;

import android.webkit.JavascriptInterface;

import com.hpplay.sdk.sink.util.SinkLog;

class AgreementJsBridge {
    final AgreementLayout layout;

    AgreementJsBridge(AgreementLayout agreementLayout) {
        layout = agreementLayout;
    }

    @JavascriptInterface
    public void agreeService() {
        SinkLog.i("AgreementLayout", "agreeService");
        layout.handler.sendEmptyMessage(1);
    }
}
