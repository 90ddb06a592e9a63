/*
 * Timer task that DirectionPublishManager schedules every 60 seconds; each run drops expired IPs
 * and logs how many entries remain.
 */
package com.hpplay.sdk.sink.service;

import com.hpplay.sdk.sink.util.SinkLog;

import java.util.TimerTask;

class DirectionPublishCleanupTask extends TimerTask {
    final DirectionPublishManager manager;

    DirectionPublishCleanupTask(DirectionPublishManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.cleanExpiredIps();
        SinkLog.d("DirectionPublishManager", "" + manager.joinTimes.size());
    }
}
