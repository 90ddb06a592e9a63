/*
 * Records the IP reported by each server start in NetworkReceiver.mStartIp. On a LeBo dongle, it
 * restarts the server when that IP differs from the previously recorded one.
 */
package com.hpplay.sdk.sink.service;

import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class NetworkServerIpListener implements ServerTaskManager.ServerStartListener {
    final NetworkReceiver networkReceiver;

    NetworkServerIpListener(NetworkReceiver receiver) {
        this.networkReceiver = receiver;
    }

    @Override
    public int onServerStart(String currentIp) {
        // All four conditions must hold. For example, a previous IP A and a new IP B, both
        // non-empty and differing ignoring case, on a dongle, trigger restartServer. The first
        // start has no recorded IP and never restarts.
        if (!TextUtils.isEmpty(networkReceiver.mStartIp) && !TextUtils.isEmpty(currentIp) && !networkReceiver.mStartIp.equalsIgnoreCase(currentIp) && Feature.isLeBoDongle()) {
            SinkLog.i("NetworkReceiver", "4k dongle set server ip is not the same real server ip");
            networkReceiver.restartServer();
        }
        // The IP is recorded after the restart check, so the new IP becomes the baseline for the
        // next comparison.
        networkReceiver.mStartIp = currentIp;
        SinkLog.i("NetworkReceiver", "onReceive mStartIp: " + networkReceiver.mStartIp);
        return 0;
    }

}
