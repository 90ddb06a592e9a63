package com.hpplay.sdk.sink.service;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Handler callback of ServerTaskManager: MSG_RETRY (1), posted by onError after a 204 status,
 * starts the server again.
 */
class TaskMessageCallback implements Handler.Callback {
    final ServerTaskManager manager;

    TaskMessageCallback(ServerTaskManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            SinkLog.i("ServerTaskManager", "retry startServer");
            manager.startServer();
            return true;
        }
        return false;
    }
}
