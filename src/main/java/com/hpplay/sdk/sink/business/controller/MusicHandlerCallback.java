/*
 * Handles messages for a music play controller's Handler. One message id ends the whole UI
 * session, and another makes the controller load its default view.
 */
package com.hpplay.sdk.sink.business.controller;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Message 1 destroys the UI session. Message 2 loads the default album. Any other message is left
 * unhandled.
 */
class MusicHandlerCallback implements Handler.Callback {
    final MusicPlayController controller;

    MusicHandlerCallback(MusicPlayController controller) {
        this.controller = controller;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = true;
        switch (msg.what) {
            case 1 -> {
                SinkLog.i("MusicPlayController", "delay finish music ui");
                UILife.getInstance().finish();
            }
            case 2 -> controller.loadDefaultView();
            default -> handled = false;
        }
        // Returning false for unknown ids lets the Handler go on to its own handleMessage.
        return handled;
    }
}
