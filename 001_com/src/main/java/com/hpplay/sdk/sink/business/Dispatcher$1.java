package com.hpplay.sdk.sink.business;

import android.os.Handler;
import android.os.Message;

/**
 * Sends every message to processMessage; returning false lets the Handler's own handleMessage run
 * as well.
 */
class Dispatcher$1 implements Handler.Callback {

    final Dispatcher dispatcher;

    Dispatcher$1(Dispatcher _dispatcher) {
        dispatcher = _dispatcher;
    }

    @Override
    public boolean handleMessage(Message msg) {
        dispatcher.processMessage(msg);
        return false;
    }
}
