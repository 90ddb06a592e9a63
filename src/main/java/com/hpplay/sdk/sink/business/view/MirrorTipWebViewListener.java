/*
 * Runs when the tip's web view finishes. The USB trial layout is hidden only when the rights
 * include the "LEBO_USBJX" feature and the USB trial count is negative; in every other case the
 * tip timer is resumed instead.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;

import com.hpplay.sdk.sink.business.usb.UsbRightsManager;
import com.hpplay.sdk.sink.auth.RightsManager;

class MirrorTipWebViewListener implements WebViewFinishedListener {
    final MirrorTipView tipView;

    MirrorTipWebViewListener(MirrorTipView mtv) {
        tipView = mtv;
    }

    @Override
    public void onWebViewFinished() {
        if (RightsManager.getInstance().hasVipFeature("LEBO_USBJX")
                && UsbRightsManager.getInstance().getTrialCount() < 0) {
            if (tipView.usbTrialLayout != null) {
                tipView.usbTrialLayout.setVisibility(View.GONE);
            }
        } else {
            tipView.resumeTimer();
        }
    }
}
