/*
 * Handler callback that maps message codes to NetworkReceiver calls: what 100 runs
 * onReceive(false) and what 200 runs restartServer. It returns true for every message, unknown
 * codes included, so all are treated as handled.
 */
package com.hpplay.sdk.sink.service;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class ReceiverHandlerCallback implements Handler.Callback {
    final NetworkReceiver receiver;

    ReceiverHandlerCallback(NetworkReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                receiver.onReceive(false);
                break;
            case 200:
                SinkLog.i("NetworkReceiver", "WHAT_RESTART_SERVER");
                receiver.restartServer();
                break;
        }
        return true;
    }
}
