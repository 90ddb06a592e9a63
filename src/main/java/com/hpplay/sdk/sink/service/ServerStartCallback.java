/*
 * Implements ServerTaskManager's start listener for NetworkReceiver. When both the previous
 * mStartIp and the new server IP are non-empty and differ (ignoring case), a restart is requested,
 * but only where Feature.isLeBoDongle is true. The new IP is then always stored in mStartIp,
 * logged, and 0 is returned.
 */
package com.hpplay.sdk.sink.service;

import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class ServerStartCallback implements ServerTaskManager.ServerStartListener {
    final NetworkReceiver receiver;

    ServerStartCallback(NetworkReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public int onServerStart(String serverIp) {
        if (!TextUtils.isEmpty(receiver.mStartIp) && !TextUtils.isEmpty(serverIp)
                && !receiver.mStartIp.equalsIgnoreCase(serverIp)) {
            if (Feature.isLeBoDongle()) {
                SinkLog.i("NetworkReceiver", "4k dongle set server ip is not the same real server ip");
                receiver.restartServer();
            }
        }
        receiver.mStartIp = serverIp;
        SinkLog.i("NetworkReceiver", "onReceive mStartIp: " + receiver.mStartIp);
        return 0;
    }
}
