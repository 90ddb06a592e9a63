/*
 * Receives the result of a player load and passes the parameters on to the wrapper's handler as
 * message 3. A successful load first sets playerChoice to 2, and playWhenReady is carried in arg1.
 */
package com.hpplay.sdk.sink.business.player;

import android.os.Message;

import com.hpplay.sdk.sink.protocol.OutParameters;

class PlayerLoadCallback implements com.hpplay.sdk.sink.loader.LoadCallback {
    final AudioPlayerWrapper wrapper;
    final OutParameters parameters;
    final boolean playWhenReady;

    PlayerLoadCallback(AudioPlayerWrapper wrapper, OutParameters parameters, boolean playWhenReady) {
        this.wrapper = wrapper;
        this.parameters = parameters;
        this.playWhenReady = playWhenReady;
    }

    @Override
    public void load(boolean result) {
        if (result) {
            parameters.playerChoice = 2;
        }
        Message message = Message.obtain();
        message.what = 3;
        message.obj = parameters;
        // The value 1 maps to true in MessageHandlerCallback case 3.
        message.arg1 = playWhenReady ? 1 : 0;
        // Makes sure the handler exists before it is used below.
        wrapper.checkHandler();
        // only replaces a still pending message; nothing is sent once it has been handled
        if (wrapper.handler.hasMessages(3)) {
            wrapper.handler.removeMessages(3);
            wrapper.handler.sendMessage(message);
        }
    }
}
