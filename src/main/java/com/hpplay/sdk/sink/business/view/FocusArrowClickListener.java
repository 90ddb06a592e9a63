/*
 * Turns a click into the same cell move that a D-pad key would make. It builds a synthetic
 * ACTION_UP key event and dispatches it to the focused selectedView. ACTION_UP is the only action
 * on which PreemptDeviceKeyListener handles left and right.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.KeyEvent;
import android.view.View;

class FocusArrowClickListener implements View.OnClickListener {
    final PreemptDeviceManagerView deviceView;

    FocusArrowClickListener(PreemptDeviceManagerView preemptDeviceManagerView) {
        this.deviceView = preemptDeviceManagerView;
    }

    @Override
    public void onClick(View view) {
        if (this.deviceView.selectedView != null) {
            if (this.deviceView.selectedView.hasFocus()) {
                // A focused no-allow cell gets a right key, which sends it to the reject list. A
                // focused reject cell gets a left key, which sends it back to the no-allow list.
                // Cells in other lists, or cells without focus, get nothing.
                if (this.deviceView.selectedView.getParent() == this.deviceView.noAllowListLayout) {
                    KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
                    this.deviceView.selectedView.dispatchKeyEvent(keyEvent);
                } else if (this.deviceView.selectedView.getParent() == this.deviceView.rejectListLayout) {
                    KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT);
                    this.deviceView.selectedView.dispatchKeyEvent(keyEvent);
                }
            }
        }
    }
}
