/*
 * Handler on the given looper, with no Callback, that forwards every non-Runnable message it
 * dispatches to the held LBHandler's handleMessage.
 */
package com.hpplay.sdk.sink.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class LbLooperHandler extends Handler {
    final LBHandler lbHandler;

    LbLooperHandler(LBHandler lbHandler, Looper mainLooper) {
        super(mainLooper);
        this.lbHandler = lbHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        lbHandler.handleMessage(msg);
    }
}
