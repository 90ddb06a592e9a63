/*
 * Translates D-pad keys on option rows: right clicks the focused row, left goes to the owner's
 * menu controller, and other keys return false so default handling, such as vertical focus moves,
 * still applies.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.KeyEvent;
import android.view.View;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class SetOptionKeyListener implements View.OnKeyListener {
    final SetOptionLayout owner;

    SetOptionKeyListener(SetOptionLayout owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(View v, int i, KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Down and up are both consumed; clicking only on up avoids two selections per press.
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                v.performClick();
            }
            SinkLog.i("SetOptionLayout", "dispatch KEYCODE_DPAD_RIGHT event for menu");
            return true;
        }
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Down events, or left with no controller, are swallowed so focus cannot leave the row
            // sideways.
            if (keyEvent.getAction() == KeyEvent.ACTION_UP && owner.menuController != null) {
                return owner.menuController.handleKeyEvent(keyEvent);
            } else {
                SinkLog.i("SetOptionLayout", "dispatch KEYCODE_DPAD_LEFT event for menu");
                return true;
            }
        }
        return false;
    }
}
