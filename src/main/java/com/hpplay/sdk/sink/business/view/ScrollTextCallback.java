/*
 * Handles the scroll-text manager's timed message: code 1 calls the manager's hideScrollView and
 * other codes are ignored. Returning false lets the handler's own handleMessage run as well.
 */
package com.hpplay.sdk.sink.business.view;

import android.os.Handler;
import android.os.Message;

class ScrollTextCallback implements Handler.Callback {

    final ScrollTextManager manager;

    ScrollTextCallback(ScrollTextManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                manager.hideScrollView();
                break;
            }
            default:
        }
        return false;
    }
}
