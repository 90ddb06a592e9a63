/*
 * Bridges the player's pause-ad events to the controller, which loads the ad after a delay or
 * resumes playback after a delay.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.business.player.IOnPauseADListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PauseADListener implements IOnPauseADListener {
    final PlayController playController;

    PauseADListener(PlayController controller) {
        this.playController = controller;
    }

    public void onPauseADStart() {
        SinkLog.i("PlayController", "onPauseADStart");
        this.playController.loadVideoPauseADDelay();
    }

    public void onPauseADStop() {
        SinkLog.i("PlayController", "onPauseADStop");
        // Stopping removes any queued code 10 message, which loads the pause ad, before the
        // delayed resume is scheduled.
        this.playController.mHandler.removeMessages(10);
        this.playController.resumeVideoViewDelay();
    }
}
