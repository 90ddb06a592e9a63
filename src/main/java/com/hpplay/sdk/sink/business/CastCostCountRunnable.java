/*
 * When run, logs the cost-count delay held by the rights manager singleton, then asks that same
 * singleton to request the cast cost count, passing true.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.rights.VideoRightsManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class CastCostCountRunnable implements Runnable {
    final VideoPreparedListener listener;

    CastCostCountRunnable(VideoPreparedListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        SinkLog.i("PlayController", "requestCastCostCount,delay time: " + VideoRightsManager.getInstance().getCostCountTime());
        VideoRightsManager.getInstance().requestCastCostCount(true);
    }
}
