/*
 * Per-second tick for LocalVideoUpdate: reports duration and remaining time, subtracts 1000 ms
 * only while playing, and reposts itself until the handler is nulled.
 */
package com.hpplay.sdk.sink.business.ads.controller.video;

class LocalShowDurationRunnable implements Runnable {
    final LocalVideoUpdate owner;

    LocalShowDurationRunnable(LocalVideoUpdate owner) {
        this.owner = owner;
    }

    public void run() {
        owner.mADController.updateCountdown(owner.mDuration, owner.mLeftDuration);
        if (owner.mPlayerView.isPlaying()) {
            owner.mLeftDuration -= 1000;
        }
        if (owner.mHandler != null) {
            owner.mHandler.postDelayed(this, 1000L);
        }
    }
}
