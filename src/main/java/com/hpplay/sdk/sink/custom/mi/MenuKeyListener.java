/*
 * Handles D-pad keys on the menu view: RIGHT clicks the view and LEFT asks the controller's change
 * listener to close the menu, each only on key release, while both the down and up events of these
 * two keys are consumed.
 */
package com.hpplay.sdk.sink.custom.mi;

import android.view.KeyEvent;
import android.view.View;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class MenuKeyListener implements View.OnKeyListener {
    final MiMenuController controller;
    MenuKeyListener(MiMenuController iMenuController) {
        controller = iMenuController;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                v.performClick();
            }
            SinkLog.i("MI_MenuController", "dispatch KEYCODE_DPAD_RIGHT event for menu");
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (null != controller.changeListener) {
                    controller.changeListener.onCloseMenu();
                }
            }
            SinkLog.i("MI_MenuController", "dispatch KEYCODE_DPAD_LEFT event for menu");
            return true;
        }
        // Any other key returns false, so the view's default key handling still runs.
        return false;
    }
}
