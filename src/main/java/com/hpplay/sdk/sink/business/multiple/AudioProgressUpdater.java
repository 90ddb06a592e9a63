/*
 * Keeps the audio player's music controller current once a second. Each run pushes duration and
 * position to it, then reposts itself on the player's handler. The loop stops once the inner
 * player is null.
 */
package com.hpplay.sdk.sink.business.multiple;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class AudioProgressUpdater implements Runnable {
    final MultipleAudioPlayer player;

    AudioProgressUpdater(MultipleAudioPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (player.player == null) {
            return;
        }
        if (player.musicController != null) {
            // Exceptions from the controller are logged, so the repost below still happens.
            try {
                player.musicController.refresh();
                player.musicController.setDuration(player.player.getDuration());
                player.musicController.setPosition(player.player.getCurrentPosition());
            } catch (Exception e) {
                SinkLog.w("MultipleAudioPlayer", e);
            }
        }
        if (player.handler != null) {
            // Reposting keeps the loop alive. Removing this runnable from the handler ends it.
            player.handler.postDelayed(this, 1000);
        }
    }
}
