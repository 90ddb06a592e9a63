/*
 * Forwards every handler message to the dispatcher's processMessage and returns false, so the
 * Handler's own handleMessage still runs afterward.
 */
package com.hpplay.sdk.sink.business;

import android.os.Handler;
import android.os.Message;

class DispatcherHandlerCallback implements Handler.Callback {

    final Dispatcher dispatcher;

    DispatcherHandlerCallback(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public boolean handleMessage(Message msg) {
        dispatcher.processMessage(msg);
        return false;
    }
}
