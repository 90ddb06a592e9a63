/*
 * Retries playback by restarting the music player with the wrapper's current playInfo and false as
 * the second argument.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class RetryRunnable implements Runnable {
    final AudioPlayerWrapper wrapper;

    RetryRunnable(AudioPlayerWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void run() {

        // A null playInfo leaves nothing to replay, so the retry is skipped.
        if (wrapper.playInfo == null) {
            SinkLog.i("AudioPlayerWrapper", "mRetryRunnable ignore, invlaid playInfo");
            return;
        }

        SinkLog.i("AudioPlayerWrapper", "mRetryRunnable retry");
        wrapper.startMusicPlayer(wrapper.playInfo, false);
    }
}
