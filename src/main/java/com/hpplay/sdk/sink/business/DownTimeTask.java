/*
 * Timer task that ticks the mirror time limit, adding 1000 ms to the controller's shared elapsed
 * count on each run.
 */
package com.hpplay.sdk.sink.business;

import java.util.TimerTask;

class DownTimeTask extends TimerTask {
    final int limitTotalTime;
    final PlayController playController;
    final int vipType;

    DownTimeTask(PlayController controller, int limitTotalTime, int vipType) {
        this.playController = controller;
        this.limitTotalTime = limitTotalTime;
        this.vipType = vipType;
    }

    public void run() {
        this.playController.mDownTime = this.playController.mDownTime + 1000;
        // limitTotalTime is in minutes. For a value of 5 the limit is 300000 ms, so after 299 runs
        // 1000 ms remain.
        long remainingTime = this.limitTotalTime * 60 * 1000 - this.playController.mDownTime;
        if (remainingTime >= 0) {
            this.playController.mMirrorDownTimeManager.setDowntime(remainingTime, this.limitTotalTime);
        } else {
            // Once the elapsed time exceeds the limit, the end handling is posted to the handler
            // instead of running on the timer thread.
            this.playController.mHandler.post(new DownTimeOverRunnable(this));
        }
    }
}
