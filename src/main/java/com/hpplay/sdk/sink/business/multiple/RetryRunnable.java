package com.hpplay.sdk.sink.business.multiple;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Retries playback by calling startPlayer again with the player's stored mPlayInfo and false.
 * Nothing is done when mPlayInfo is null.
 */
class RetryRunnable implements Runnable {
    final MultipleAudioPlayer player;

    RetryRunnable(MultipleAudioPlayer multipleAudioPlayer) {
        this.player = multipleAudioPlayer;
    }

    @Override
    public void run() {
        if (this.player.mPlayInfo == null) {
            SinkLog.i("MultipleAudioPlayer", "mRetryRunnable ignore, invlaid playInfo");
            return;
        }
        SinkLog.i("MultipleAudioPlayer", "mRetryRunnable retry");
        this.player.startPlayer(this.player.mPlayInfo, false);
    }
}
