/*
 * Turns a click on the arrow control into a synthetic arrow key on the focused device item. It
 * sends Right for an item in the allowed list and Left for one in the not-allowed list, so the
 * item reacts as if that key had been released.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.KeyEvent;
import android.view.View;

class DeviceArrowClickListener implements View.OnClickListener {
    private final PreemptDeviceManagerView deviceView;

    DeviceArrowClickListener(PreemptDeviceManagerView deviceView) {
        this.deviceView = deviceView;
    }

    @Override
    public void onClick(View v) {
        if (deviceView.selectedView != null && deviceView.selectedView.hasFocus()) {
            if (deviceView.selectedView.getParent() == deviceView.allowListLayout) {
                // Only an ACTION_UP event is dispatched, with no matching ACTION_DOWN. Items whose
                // parent is neither list get nothing.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
                deviceView.selectedView.dispatchKeyEvent(event);
            } else if (deviceView.selectedView.getParent() == deviceView.noAllowListLayout) {
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT);
                deviceView.selectedView.dispatchKeyEvent(event);
            }
        }
    }
}
