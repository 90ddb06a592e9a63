/*
 * Handler wrapper that dispatches messages while swallowing any Exception without logging. It can
 * also pass a message straight to the wrapped handler's handleMessage.
 */
package com.hpplay.sdk.sink.util;

import android.os.Handler;
import android.os.Message;

class SafeHandler extends Handler {

    private Handler target;


    public SafeHandler(Handler target) {
        this.target = target;
    }

    public void dispatchSafely(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Exception e) {
        }
    }

    public void forwardMessage(Message msg) {
        target.handleMessage(msg);
    }

}
