/*
 * Handler callback that, on message 1, reports the PhoenixPlayer's current position and schedules
 * the same message one second later, forming a polling loop.
 */
package com.hpplay.sdk.sink.player;

import android.os.Handler;
import android.os.Message;

class PositionHandlerCallback implements Handler.Callback {
    final PhoenixPlayer player;

    PositionHandlerCallback(PhoenixPlayer player) {
        this.player = player;
    }

    public boolean handleMessage(Message msg) {
        switch(msg.what) {
            case 1:
                this.player.sendCurrentPosition();
                // Each run re-arms itself, so the loop stops only if the pending message 1 is
                // removed from mHandler; every message returns false.
                this.player.mHandler.sendEmptyMessageDelayed(1, 1000L);
            default:
                return false;
        }
    }
}
