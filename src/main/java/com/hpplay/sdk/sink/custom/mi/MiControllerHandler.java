/*
 * Runs the controller view's delayed work on the main looper: it hides the control strip, and it
 * finishes a seek once the delay started by stopSeek runs out. It shares the owner's player and
 * status fields and changes them only through the owner's methods.
 */
package com.hpplay.sdk.sink.custom.mi;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class MiControllerHandler implements Handler.Callback {

    private final MiMediaControllerView owner;

    MiControllerHandler(MiMediaControllerView owner) {
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // For MSG_DELAY_START, a positive arg1 makes the player seek to that position. Zero or a
        // negative value only moves the view back to STATUS_START. Nothing happens if the owner
        // has no player yet.
        switch (msg.what) {
            case MiMediaControllerView.MSG_HIDE_CONTROLS: {
                owner.hideControls();
            }
            break;
            case MiMediaControllerView.MSG_DELAY_START: {
                SinkLog.i("MI_MediaControllerView", "WHAT_DELAY_START " + msg.arg1);
                if (owner.mediaPlayer != null) {
                    if (msg.arg1 > 0) {
                        owner.mediaPlayer.seekTo(msg.arg1);
                    } else {
                        owner.changeViewStatus(MiMediaControllerView.STATUS_START);
                    }
                }
            }
            break;
        }
        // Returning false leaves the message unmarked as handled, so the Handler's own
        // handleMessage still runs after this callback.
        return false;
    }
}
