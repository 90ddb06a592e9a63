/*
 * Dispatches NetworkReceiver messages by code: 100 reruns onReceive(false), 200 restarts the
 * server, and 300 starts the server through the receiver's ServerTaskManager.
 */
package com.hpplay.sdk.sink.service;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class NetworkMessageHandler implements Handler.Callback {

    final NetworkReceiver networkReceiver;

    NetworkMessageHandler(NetworkReceiver receiver) {
        this.networkReceiver = receiver;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                networkReceiver.onReceive(false);
                break;
            case 200:
                SinkLog.i("NetworkReceiver", "WHAT_RESTART_SERVER");
                networkReceiver.restartServer();
                break;
            case 300:
                SinkLog.i("NetworkReceiver", "WHAT_START_SCREEN_ON");
                networkReceiver.mServerTaskManager.startServer();
                break;
        }
        // Returning true marks every message as handled, including unknown codes, so the Handler's
        // own handleMessage is not called.
        return true;
    }

}
