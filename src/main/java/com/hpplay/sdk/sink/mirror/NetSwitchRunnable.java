/*
 * Posted to the main looper by the multi-mirror path of MirrorSupport.onVideoStart; running it
 * only logs the switch to the Youme network.
 */
package com.hpplay.sdk.sink.mirror;

import com.hpplay.common.log.LeLog;

class NetSwitchRunnable implements Runnable {
    final MirrorSupport mirror;

    NetSwitchRunnable(MirrorSupport mirror) {
        this.mirror = mirror;
    }

    @Override
    public void run() {
        LeLog.i("MirrorSupport", "onVideoStart,change net to youme net");
    }
}
