/*
 * Maps D-pad keys for a menu row: right clicks it, left goes to the owner's menu controller, and
 * all other keys return false for default handling.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.KeyEvent;
import android.view.View;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class SetHarassKeyListener implements View.OnKeyListener {
    final SetHarassLayout owner;

    SetHarassKeyListener(SetHarassLayout owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(View v, int i, KeyEvent keyEvent) {
        // Both the down and up events are consumed, but only up clicks, so one press gives exactly
        // one click.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                v.performClick();
            }
            SinkLog.i("SetHarassLayout", "dispatch KEYCODE_DPAD_RIGHT event for menu");
            return true;
        }
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Only the up event of left reaches the controller; the down event, or any left with
            // no controller, is swallowed so focus does not move.
            if (keyEvent.getAction() == KeyEvent.ACTION_UP && owner.menuController != null) {
                return owner.menuController.handleKeyEvent(keyEvent);
            } else {
                SinkLog.i("SetHarassLayout", "dispatch KEYCODE_DPAD_LEFT event for menu");
                return true;
            }
        }
        return false;
    }
}
