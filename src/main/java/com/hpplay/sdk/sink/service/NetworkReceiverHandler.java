/*
 * Routes NetworkReceiver messages by their what code: 100 runs onReceive(false) again, 200
 * restarts the server, and 300 starts it through mServerTaskManager.
 */
package com.hpplay.sdk.sink.service;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class NetworkReceiverHandler implements Handler.Callback {
    NetworkReceiverHandler(NetworkReceiver receiver) {
        this.receiver = receiver;
    }

    final NetworkReceiver receiver;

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
            case 300:
                SinkLog.i("NetworkReceiver", "WHAT_START_SCREEN_ON");
                receiver.mServerTaskManager.startServer();
                break;
            default:
                break;
        }
        // Returning true marks every message as handled, unknown codes included, so the Handler's
        // own handleMessage never runs.
        return true;
    }
}
