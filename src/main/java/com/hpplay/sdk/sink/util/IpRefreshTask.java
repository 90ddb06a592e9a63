/*
 * Background task queued by IpManager.refreshIpAddresses. It reruns updateIpAddresses with the
 * stored type and then calls NetworkUtil2.refreshState, so the state refresh always follows the
 * rescan.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;

class IpRefreshTask implements Runnable {
    final IpManager owner;
    final Context context;
    final int type;

    IpRefreshTask(IpManager owner, Context context, int type) {
        this.owner = owner;
        this.context = context;
        this.type = type;
    }

    @Override
    public void run() {
        owner.updateIpAddresses(context, type);
        NetworkUtil2.refreshState();
    }
}
