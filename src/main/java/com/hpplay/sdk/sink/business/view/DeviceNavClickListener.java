/*
 * On click, if the owner's focusedView still holds focus, sends it a synthetic ACTION_UP arrow
 * key: RIGHT when its parent is leftContainer, LEFT when its parent is rightContainer. No
 * ACTION_DOWN is sent, so only key-up handling reacts.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.KeyEvent;
import android.view.View;

class DeviceNavClickListener implements View.OnClickListener {
    final PreemptDeviceManagerView owner;
    DeviceNavClickListener(PreemptDeviceManagerView owner) { this.owner = owner; }

    @Override
    public void onClick(View view) {
        if (owner.focusedView != null && owner.focusedView.hasFocus()) {
            if (owner.focusedView.getParent() == owner.leftContainer) {
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
                owner.focusedView.dispatchKeyEvent(event);
            } else if (owner.focusedView.getParent() == owner.rightContainer) {
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT);
                owner.focusedView.dispatchKeyEvent(event);
            }
        }
    }
}
