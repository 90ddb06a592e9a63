/*
 * Runnable that gives focus to the AgreementLayout's web view, skipping it when that view has
 * already been nulled after a load error.
 */
package com.hpplay.sdk.sink.business.view;

class WebFocusRunnable implements Runnable {
    final AgreementLayout layout;

    WebFocusRunnable(AgreementLayout agreementLayout) {
        layout = agreementLayout;
    }

    @Override
    public void run() {
        if (layout.webView != null) {
            layout.webView.requestFocus();
        }
    }
}
