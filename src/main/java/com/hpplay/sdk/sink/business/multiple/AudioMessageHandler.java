package com.hpplay.sdk.sink.business.multiple;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.business.UILife;

/**
 * Handles messages for MultipleAudioPlayer.
 */
class AudioMessageHandler implements Handler.Callback {
    final MultipleAudioPlayer player;

    AudioMessageHandler(MultipleAudioPlayer player) {
        this.player = player;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Message 1 finishes the UI for the key it carries and falls through, so this still returns
                // false.
                UILife.getInstance().finish(msg.obj.toString());
            default:
                return false;
        }
    }
}
