/*
 * Runs the controller's timed work on its handler: message 1 slides the controls away, and message
 * 2 applies a debounced seek, or marks playback started when the queued position is not positive.
 */
package com.hpplay.sdk.sink.custom.skyworth;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class ControllerHandlerCallback implements Handler.Callback {
    final MediaControllerView controller;
    ControllerHandlerCallback(MediaControllerView controller) {
        this.controller = controller;
    }
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // hide controls
                controller.hideControls();
                break;
            case 2: // delayed start after seek
                SinkLog.i("SkyworthDongle_MediaControllerView", "WHAT_DELAY_START " + msg.arg1);
                if (controller.mediaPlayer != null) {
                    if (msg.arg1 > 0) {
                        controller.mediaPlayer.seekTo(msg.arg1);
                    } else {
                        controller.changeStatus(4);
                    }
                }
                break;
        }
        // Returning false tells the Handler the message was not consumed, so the Handler's own
        // handleMessage also runs after this callback.
        return false;
    }
}
