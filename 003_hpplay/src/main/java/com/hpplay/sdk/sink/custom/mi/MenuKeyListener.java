/*
 * Key handler for menu views: right d-pad clicks the view and left d-pad asks the controller's
 * menuListener to close the menu, both only on key release. Both keys are reported consumed on
 * press and release alike, so the view never handles them; other keys pass through.
 */
package com.hpplay.sdk.sink.custom.mi;

import android.view.KeyEvent;
import android.view.View;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class MenuKeyListener implements View.OnKeyListener {

    final MiMenuController menuController;

    MenuKeyListener(MiMenuController controller) {
        this.menuController = controller;
    }

    @Override
    public boolean onKey(View v, int arg1, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                v.performClick();
            }
            SinkLog.i("MI_MenuController", "dispatch KEYCODE_DPAD_RIGHT event for menu");
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // With no menuListener set, a left key is still consumed but has no effect.
                if (this.menuController.menuListener != null) {
                    this.menuController.menuListener.onCloseMenu();
                }
            }
            SinkLog.i("MI_MenuController", "dispatch KEYCODE_DPAD_LEFT event for menu");
            return true;
        }
        return false;
    }
}
