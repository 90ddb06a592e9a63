/*
 * Restarts the music player with the wrapper's current play info, passing false instead of the
 * true used by message 2, and is skipped when the play info is null.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class RetryRunnable implements Runnable {
    final AudioPlayerWrapper wrapper;

    RetryRunnable(AudioPlayerWrapper audioPlayerWrapper) {
        this.wrapper = audioPlayerWrapper;
    }

    @Override
    public void run() {
        if (this.wrapper.playInfo == null) {
            SinkLog.i("AudioPlayerWrapper", "mRetryRunnable ignore, invlaid playInfo");
        } else {
            SinkLog.i("AudioPlayerWrapper", "mRetryRunnable retry");
            AudioPlayerWrapper.startMusicPlayer(this.wrapper, this.wrapper.playInfo, false);
        }
    }
}
