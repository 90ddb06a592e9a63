/*
 * Handles the second button of UsbAuthDialog. When rights state is 2 and parameters exist, it
 * starts casting through UsbRightsManager; then it always dismisses the dialog and destroys the UI
 * session.
 */
package com.hpplay.sdk.sink.business.dialog;

import android.view.View;

import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.usb.UsbRightsManager;

class CancelClickListener implements View.OnClickListener {
    final UsbAuthDialog dialog;

    CancelClickListener(UsbAuthDialog usbAuthDialog) {
        dialog = usbAuthDialog;
    }

    @Override
    public void onClick(View v) {
        int rightsState = UsbRightsManager.getInstance().getRightsState(dialog.outParameters);
        if (dialog.outParameters != null && rightsState == 2) {
            UsbRightsManager.getInstance().startCastAfterPreempt(dialog.outParameters);
        }
        dialog.dismiss();
        UISession.getInstance().destroy();
    }
}
