/*
 * Routes Handler messages to the shared MultiplePlayerView by message code, either passing the
 * message to its process method or clearing its mHasSeek flag.
 */
package com.hpplay.sdk.sink.business.multiple;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Message 1 retries playback with the message's data. Message 2 ends the progress-pending state.
 */
class PlayerViewHandlerCallback implements Handler.Callback {
    final MultiplePlayerView playerView;

    PlayerViewHandlerCallback(MultiplePlayerView multiplePlayerView) {
        this.playerView = multiplePlayerView;
    }

    @Override
    public boolean handleMessage(Message msg) {
        SinkLog.i("MultiplePlayerView", "handleMessage: " + msg.what);
        switch (msg.what) {
            case 1:
                playerView.process(msg);
                break;
            case 2:
                playerView.mHasSeek = false;
                break;
            // Any other code is only logged and then ignored.
            default:
                break;
        }
        // Returning false lets the Handler still run its own handleMessage after this callback.
        return false;
    }
}
