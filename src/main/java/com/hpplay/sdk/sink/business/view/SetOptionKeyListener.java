/*
 * Handles the two horizontal D-pad keys for a SetOptionLayout row and leaves every other key
 * unhandled.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.KeyEvent;
import android.view.View;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class SetOptionKeyListener implements View.OnKeyListener {
    final SetOptionLayout layout;

    SetOptionKeyListener(SetOptionLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handle = true;
        // Right is consumed on both down and up but performs the click only on up, so one press
        // selects the option once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                v.performClick();
            }
            SinkLog.i("SetOptionLayout", "dispatch KEYCODE_DPAD_RIGHT event for menu");
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Left on up returns the result of the menu controller's dispatchKeyBack. Left on
            // down, or with no controller set, is only logged and consumed.
            if (event.getAction() == KeyEvent.ACTION_UP && layout.mMenuController != null) {
                handle = layout.mMenuController.dispatchKeyBack(event);
            } else {
                SinkLog.i("SetOptionLayout", "dispatch KEYCODE_DPAD_LEFT event for menu");
            }
        } else {
            handle = false;
        }
        return handle;
    }
}
