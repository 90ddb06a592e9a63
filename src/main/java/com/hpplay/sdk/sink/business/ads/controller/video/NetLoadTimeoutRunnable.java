/*
 * Posted by NetVideoUpdate when loading starts and removed on prepare; if it runs, loading took
 * too long and the controller reports an error.
 */
package com.hpplay.sdk.sink.business.ads.controller.video;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class NetLoadTimeoutRunnable implements Runnable {
    final NetVideoUpdate owner;

    NetLoadTimeoutRunnable(NetVideoUpdate owner) {
        this.owner = owner;
    }

    public void run() {
        SinkLog.i("AD_NetVideoUpdate", "mLoadTimeoutRunnable makeError");
        owner.mADController.makeError("208004");
    }
}
