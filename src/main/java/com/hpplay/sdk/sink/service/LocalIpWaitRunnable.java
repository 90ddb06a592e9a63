/*
 * Polls for the local IP address through Session. While it is empty, it reposts the manager's
 * taskRunner after 1000 ms. Once it is present, it removes any pending taskRunner posts and calls
 * triggerTask.
 */
package com.hpplay.sdk.sink.service;

import android.text.TextUtils;

import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class LocalIpWaitRunnable implements Runnable {
    final ServerTaskManager manager;

    LocalIpWaitRunnable(ServerTaskManager serverTaskManager) {
        this.manager = serverTaskManager;
    }

    @Override
    public void run() {
        String ipAddress = Session.getInstance().getIPAddress(manager.context);
        SinkLog.i("ServerTaskManager", "get local ip:" + ipAddress);
        if (TextUtils.isEmpty(ipAddress)) {
            manager.handler.postDelayed(manager.taskRunner, 1000);
        } else {
            manager.handler.removeCallbacks(manager.taskRunner);
            manager.triggerTask();
        }
    }
}
