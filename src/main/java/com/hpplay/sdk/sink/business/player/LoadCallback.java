/*
 * Receives the result of an FFmpeg load attempt and re-sends message 3 to the wrapper's handler.
 * The message carries the parameters and the flag.
 */
package com.hpplay.sdk.sink.business.player;

import android.os.Message;

import com.hpplay.sdk.sink.loader.FfmpegLoader;
import com.hpplay.sdk.sink.protocol.OutParameters;

class LoadCallback implements FfmpegLoader {
    final AudioPlayerWrapper wrapper;
    final OutParameters parameters;
    final boolean flag;

    LoadCallback(AudioPlayerWrapper wrapper, OutParameters parameters, boolean flag) {
        this.wrapper = wrapper;
        this.parameters = parameters;
        this.flag = flag;
    }

    @Override
    public void load(boolean success) {

        if (success) {
            // On success, playerChoice is set to 2 before the parameters travel in the message.
            parameters.playerChoice = 2;
        }

        Message msg = Message.obtain();
        msg.what = 3;
        msg.obj = parameters;
        // arg1 carries the flag as 1 or 0, because Message has no boolean field.
        msg.arg1 = flag ? 1 : 0;

        // only replaces a message that is still pending
        if (wrapper.handler.hasMessages(3)) {
            wrapper.handler.removeMessages(3);
            wrapper.handler.sendMessage(msg);
        }
    }
}
