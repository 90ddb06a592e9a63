/*
 * Background task queued by IpManager.updateApState; it stores the result of
 * NetworkUtil2.isApEnabled in the owner's apEnabled flag, which getActiveNetTypes later reads.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;

class ApStateUpdater implements Runnable {
    final IpManager owner;
    final Context context;

    ApStateUpdater(IpManager owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void run() {
        owner.apEnabled = NetworkUtil2.isApEnabled(context);
    }
}
