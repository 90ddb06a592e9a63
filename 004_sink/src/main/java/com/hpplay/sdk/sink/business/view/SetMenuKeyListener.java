/*
 * Handles D-pad keys on settings-menu rows so horizontal keys never move focus: right becomes a
 * click, left is passed to the owner's menu controller, and other keys return false for default
 * handling.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.KeyEvent;
import android.view.View;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class SetMenuKeyListener implements View.OnKeyListener {

    final SetMenuLayout owner;

    SetMenuKeyListener(SetMenuLayout owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Both actions of right are consumed, but only ACTION_UP clicks, giving one click per
            // press.
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                v.performClick();
            }
            SinkLog.i("SetMenuLayout", "dispatch KEYCODE_DPAD_RIGHT event for menu");
            return true;
        }
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            // The controller's answer decides only the up event; the down event, or left without a
            // controller, is consumed.
            if (keyEvent.getAction() == KeyEvent.ACTION_UP && owner.menuController != null) {
                return owner.menuController.handleKeyEvent(keyEvent);
            } else {
                SinkLog.i("SetMenuLayout", "dispatch KEYCODE_DPAD_LEFT event for menu");
                return true;
            }
        }
        return false;
    }
}
