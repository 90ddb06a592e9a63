/*
 * Handler callback holding its audio player. Returning false means the Handler still runs its own
 * handleMessage after this callback.
 */
package com.hpplay.sdk.sink.business.multiple;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.business.UILife;

/**
 * Callback for MultipleAudioPlayer's handler; message 1 finishes the UI whose key is
 * msg.obj.
 */
class PlayerMessageHandler implements Handler.Callback {
    final MultipleAudioPlayer player;

    PlayerMessageHandler(MultipleAudioPlayer audioPlayer) {
        this.player = audioPlayer;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // msg.obj must be non-null, since toString is called on it.
                UILife.getInstance().finish(msg.obj.toString());
                break;
        }
        return false;
    }
}
