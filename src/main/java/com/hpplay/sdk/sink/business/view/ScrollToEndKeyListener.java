/*
 * On keycode 20 (KEYCODE_DPAD_DOWN), scrolls mScrollView to its bottom with fullScroll(130), which
 * is View.FOCUS_DOWN. This happens for both key-down and key-up. It always returns false, so the
 * key still goes on to normal handling.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.KeyEvent;
import android.view.View;

class ScrollToEndKeyListener implements View.OnKeyListener {
    final PreemptDeviceManagerView deviceView;

    ScrollToEndKeyListener(PreemptDeviceManagerView preemptDeviceManagerView) {
        this.deviceView = preemptDeviceManagerView;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getKeyCode() == 20 && this.deviceView.mScrollView != null) {
            this.deviceView.mScrollView.fullScroll(130);
            return false;
        }
        return false;
    }
}
