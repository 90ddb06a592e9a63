/*
 * Handler bound to a given looper and Callback that forwards handleMessage to the held LBHandler.
 * Under Handler dispatch, Runnable messages and messages the Callback consumes by returning true
 * never reach it.
 */
package com.hpplay.sdk.sink.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class LbCallbackHandler extends Handler {
    final LBHandler lbHandler;

    LbCallbackHandler(LBHandler lbHandler, Looper looper, Callback callback) {
        super(looper, callback);
        this.lbHandler = lbHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        lbHandler.handleMessage(msg);
    }
}
