/*
 * Self-rescheduling progress task. Each run shows the music controller and copies the player's
 * duration and position into it. It then re-posts wrapper.progressTask on the handler, so the loop
 * keeps running until the player, handler or task is null.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class ProgressUpdater implements Runnable {
    final AudioPlayerWrapper wrapper;

    ProgressUpdater(AudioPlayerWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void run() {
        // Returning before the re-post ends the loop once the player is gone.
        if (wrapper.player == null) {
            return;
        }

        if (wrapper.musicController != null) {
            try {
                wrapper.musicController.show();
                wrapper.musicController.setDuration(wrapper.player.getDuration());
                wrapper.musicController.setPosition(wrapper.player.getCurrentPosition());
            } catch (Exception e) {
                SinkLog.w("AudioPlayerWrapper", e);
            }
        }
        // refresh the progress once per second
        if (wrapper.handler != null && wrapper.progressTask != null) {
            wrapper.handler.postDelayed(wrapper.progressTask, 1000);
        }
    }
}
