/*
 * Runs once maxPlayTime of playback has passed: ends the ad through the controller, then releases
 * the owning NetVideoUpdate's scheduled work.
 */
package com.hpplay.sdk.sink.business.ads.controller.video;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class NetPlayTimeoutRunnable implements Runnable {
    final NetVideoUpdate owner;

    NetPlayTimeoutRunnable(NetVideoUpdate owner) {
        this.owner = owner;
    }

    public void run() {
        SinkLog.i("AD_NetVideoUpdate", "mPlayTimeoutRunnable makeEnd");
        owner.mADController.makeEnd();
        owner.releaseUpdate();

    }
}
