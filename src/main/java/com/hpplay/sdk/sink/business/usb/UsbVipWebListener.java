/*
 * DestroyListener attached by UsbRightsManager.openVipWebView. When the web view is destroyed, it
 * removes the view from the parent it was added to and clears the manager's reference and open
 * flag, so isVipWebOpened returns false. It then notifies the optional callback.
 */
package com.hpplay.sdk.sink.business.usb;

import android.view.ViewGroup;

import com.hpplay.sdk.sink.business.view.DestroyListener;
import com.hpplay.sdk.sink.business.view.WebViewFinishedListener;

class UsbVipWebListener implements DestroyListener {
    final UsbRightsManager outer;
    final ViewGroup parentGroup;
    final WebViewFinishedListener callback;

    UsbVipWebListener(UsbRightsManager outer, ViewGroup parentGroup, WebViewFinishedListener callback) {
        this.outer = outer;
        this.parentGroup = parentGroup;
        this.callback = callback;
    }

    @Override
    public void onDestroy() {
        this.parentGroup.removeView(this.outer.vipWebView);
        this.outer.vipWebView = null;
        this.outer.vipWebOpened = false;
        if (this.callback != null) {
            this.callback.onWebViewFinished();
        }

    }
}
