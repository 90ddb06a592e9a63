/*
 * Runnable queued by IpAddressManager.scheduleIpUpdate that rescans addresses for the given type
 * on an AsyncManager thread and then calls NetworkUtils2.refreshNetConfig, in that order.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;

class IpUpdateTask implements Runnable {
    final IpAddressManager owner;
    final Context context;
    final int ipType;

    IpUpdateTask(IpAddressManager owner, Context context, int ipType) {
        this.owner = owner;
        this.context = context;
        this.ipType = ipType;
    }

    @Override
    public void run() {
        owner.updateIpAddresses(context, ipType);
        NetworkUtils2.refreshNetConfig();
    }
}
