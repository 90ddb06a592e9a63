/*
 * Handles messages for the player menu's handler. Message 1 tells the menu change listener, if one
 * is set, to close the menu.
 */
package com.hpplay.sdk.sink.business.controller;

import android.os.Handler;
import android.os.Message;

class PlayerMenuHandlerCallback implements Handler.Callback {
    final PlayerMenuController controller;

    PlayerMenuHandlerCallback(PlayerMenuController controller) {
        this.controller = controller;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every path returns false, so Android's Handler still passes each message to its own
        // handleMessage afterwards.
        switch (msg.what) {
            case 1:
                if (controller.mChangeListener != null) {
                    controller.mChangeListener.onCloseMenu();
                }
                return false;
            default:
                return false;
        }
    }
}
