/*
 * Refreshes the music controller with the player's duration and position, then re-posts itself
 * every 1000 ms. The loop stops once the player, the handler or the wrapper's progressTask is
 * null.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class ProgressUpdateRunnable implements Runnable {
    final AudioPlayerWrapper wrapper;

    ProgressUpdateRunnable(AudioPlayerWrapper audioPlayerWrapper) {
        this.wrapper = audioPlayerWrapper;
    }

    @Override
    public void run() {
        if (wrapper.player != null) {
            if (wrapper.musicController != null) {
                // Any exception is logged and swallowed, so the re-post below still happens.
                try {
                    wrapper.musicController.refresh();
                    wrapper.musicController.setDuration(wrapper.player.getDuration());
                    wrapper.musicController.setPosition(wrapper.player.getCurrentPosition());
                } catch (Exception e) {
                    SinkLog.w("AudioPlayerWrapper", e);
                }
            }

            if (wrapper.handler != null && wrapper.progressTask != null) {
                // Re-posts wrapper.progressTask, not this instance, so swapping or clearing that
                // field controls the loop.
                wrapper.handler.postDelayed(wrapper.progressTask, 1000L);
            }

        }
    }
}
