package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.rights.VideoRightsManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Delayed task that requests the cast cost count; it is posted after getCostCountTime() seconds.
 */
class PlayController$3$1 implements Runnable {
    final PlayController$3 this$1;

    PlayController$3$1(PlayController$3 playController$3) {
        this.this$1 = playController$3;
    }

    @Override
    public void run() {
        SinkLog.i("PlayController", "requestCastCostCount,delay time: " + VideoRightsManager.getInstance().getCostCountTime());
        VideoRightsManager.getInstance().requestCastCostCount(true);
    }
}
