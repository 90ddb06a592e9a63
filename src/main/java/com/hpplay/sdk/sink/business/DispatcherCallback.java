/*
 * Routes every Handler message to Dispatcher.processMessage.
 */
package com.hpplay.sdk.sink.business;

import android.os.Handler;
import android.os.Message;

class DispatcherCallback implements Handler.Callback {
    final Dispatcher dispatcher;

    DispatcherCallback(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public boolean handleMessage(Message msg) {
        dispatcher.processMessage(msg);
        // Returning false leaves the message unconsumed, so the Handler's own handleMessage also
        // runs.
        return false;
    }
}
