/*
 * Turns player info events into shared status updates and play-state changes on the wrapper's
 * music controller. Code 701 only sets the session audio status to 4. Code 702 pauses the player
 * when the controller reports a seek in progress, and starts it otherwise. Other codes are only
 * logged.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class AudioInfoListener implements IPlayer.OnInfoListener {
    final AudioPlayerWrapper wrapper;

    AudioInfoListener(AudioPlayerWrapper audioPlayerWrapper) {
        this.wrapper = audioPlayerWrapper;
    }

    @Override
    public boolean onInfo(IPlayer player, int what, int extra) {
        SinkLog.i("AudioPlayerWrapper", "onInfo: what/extra: " + what + "/" + extra);
        if (what == 701) {
            Session.getInstance().mAudioPlayerStatus = 4;
        } else if (what == 702) {
            // A seek still in progress keeps the player paused, with controller state 4 instead of
            // 3.
            if (this.wrapper.musicController != null && this.wrapper.musicController.isSeeking()) {
                SinkLog.i("AudioPlayerWrapper", "mInfoListener pause player because isSeeking now");
                this.wrapper.pause();
                if (this.wrapper.musicController != null) {
                    this.wrapper.musicController.setPlayState(4);
                }
            } else {
                this.wrapper.start();
                if (this.wrapper.musicController != null) {
                    this.wrapper.musicController.setPlayState(3);
                }
            }
        }

        // Reports every event as handled, whatever its code.
        return true;
    }
}
