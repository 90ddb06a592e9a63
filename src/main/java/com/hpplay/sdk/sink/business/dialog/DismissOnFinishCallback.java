/*
 * Closes the UsbAuthDialog and finishes its activity once the web view reports it has finished.
 */
package com.hpplay.sdk.sink.business.dialog;

import com.hpplay.sdk.sink.business.view.WebViewFinishedListener;

class DismissOnFinishCallback implements WebViewFinishedListener {
    final UsbAuthDialog dialog;

    DismissOnFinishCallback(UsbAuthDialog usbAuthDialog) {
        dialog = usbAuthDialog;
    }

    @Override
    public void onWebViewFinished() {
        dialog.dismiss();
        dialog.activity.finish();
    }
}
