/*
 * Records each server start IP in NetworkReceiver.mStartIp. On a LeBo dongle, a start on an IP
 * other than the one recorded before calls restartServer.
 */
package com.hpplay.sdk.sink.service;

import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class ServerIpListener implements ServerTaskManager.ServerStartListener {
    ServerIpListener(NetworkReceiver receiver) {
        this.receiver = receiver;
    }

    final NetworkReceiver receiver;

    @Override
    public int onServerStart(String startIp) {
        // Example: a previous IP A and a new IP B on a dongle restart the server. A first start
        // with no previous IP, an empty new IP, or the same IP in other letter case does not.
        if (!TextUtils.isEmpty(receiver.mStartIp) && !TextUtils.isEmpty(startIp)
                && !receiver.mStartIp.equalsIgnoreCase(startIp)
                && Feature.isLeBoDongle()) {
            SinkLog.i("NetworkReceiver", "4k dongle set server ip is not the same real server ip");
            receiver.restartServer();
        }
        // Stored after any restart call, whether or not a restart happened.
        receiver.mStartIp = startIp;
        SinkLog.i("NetworkReceiver", "onReceive mStartIp: " + receiver.mStartIp);
        return 0;
    }
}
