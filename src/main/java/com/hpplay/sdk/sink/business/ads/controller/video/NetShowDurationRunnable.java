/*
 * Per-second countdown tick for NetVideoUpdate, which reposts itself while the handler exists.
 */
package com.hpplay.sdk.sink.business.ads.controller.video;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class NetShowDurationRunnable implements Runnable {
    final NetVideoUpdate owner;

    NetShowDurationRunnable(NetVideoUpdate owner) {
        this.owner = owner;
    }

    public void run() {
        // Remaining time is duration minus player position, e.g. 15000 - 6200 = 8800 ms; an
        // exception switches to the counter below in the same tick.
        if (owner.useRealDuration) {
            try {
                int currentPosition = owner.mPlayerView.getCurrentPosition();
                int leftTime = owner.mDuration - currentPosition;
                owner.mADController.updateCountdown(owner.mDuration, leftTime);
            } catch (Exception e) {
                SinkLog.w("AD_NetVideoUpdate", "mShowDurationRunnable useRealDuration exception,change countdown " + e);
                owner.useRealDuration = false;
            }
        }
        if (!owner.useRealDuration) {
            // mLeftDuration starts at 0, so the first counter tick uses the full duration; it also
            // restarts from mDuration after reaching zero.
            if (owner.mLeftDuration <= 0) {
                owner.mLeftDuration = owner.mDuration;
            }
            owner.mADController.updateCountdown(owner.mDuration, owner.mLeftDuration);
            owner.mLeftDuration -= 1000;
        }
        if (owner.mHandler != null) {
            owner.mHandler.postDelayed(this, 1000L);
        }
    }
}
