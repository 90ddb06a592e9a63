/*
 * Handles messages for the music player's handler. Message 1 is a delayed request to close the
 * music UI, which it passes to the business manager.
 */
package com.hpplay.sdk.sink.business.controller;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.business.BusinessManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class MusicHandlerCallback implements Handler.Callback {
    final MusicPlayController controller;

    MusicHandlerCallback(MusicPlayController controller) {
        this.controller = controller;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns true only for message 1. For any other code it returns false, so Android's
        // Handler falls back to its own handleMessage.
        boolean handled = false;
        switch (msg.what) {
            case 1:
                SinkLog.i("MusicPlayController", "delay finish music ui");
                BusinessManager.getInstance().finishMusic();
                handled = true;
                break;
        }
        return handled;
    }

}
