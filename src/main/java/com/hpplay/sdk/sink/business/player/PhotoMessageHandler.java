/*
 * Handler callback for a PlayerStatusView: a message with what 1 hides the owner, and any other
 * code is ignored.
 */
package com.hpplay.sdk.sink.business.player;

import android.os.Handler;
import android.os.Message;

class PhotoMessageHandler implements Handler.Callback {
    final PlayerStatusView owner;

    PhotoMessageHandler(PlayerStatusView owner) {
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                owner.hide();
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }
}
