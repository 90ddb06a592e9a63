package com.hpplay.sdk.sink.player;

import android.os.Handler;
import android.os.Message;

/**
 * Runs the native notices that MirrorPlayer posts to its main-looper handler.
 */
class MirrorMessageCallback implements Handler.Callback {
    final MirrorPlayer player;

    MirrorMessageCallback(MirrorPlayer player) {
        this.player = player;
    }

    @Override
    public boolean handleMessage(Message msg) {
        player.processMessage(msg);
        return true;
    }
}
