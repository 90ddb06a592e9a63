/*
 * Handles a player error in a MultiplePlayerView. It sets the state to -1, saves the playback
 * position and stops the player. It then posts message 1 to the view's handler after 250 ms,
 * carrying what and extra as arg1 and arg2.
 */
package com.hpplay.sdk.sink.business.multiple;

import android.os.Message;

import com.hpplay.sdk.sink.loader.NativeLibLoader;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class MultiplePlayerErrorListener implements IPlayer.OnErrorListener {
    final MultiplePlayerView playerView;

    MultiplePlayerErrorListener(MultiplePlayerView view) {
        this.playerView = view;
    }

    @Override
    public boolean onError(IPlayer mp, int what, int extra) {
        SinkLog.w("MultiplePlayerView", "onError: what/extra: " + what + "/" + extra);
        this.playerView.playState = -1;
        if (mp != null) {
            int currentPosition = mp.getCurrentPosition();
            // A zero or negative position leaves the stored playInfo.position unchanged.
            if (currentPosition > 0) {
                SinkLog.i("MultiplePlayerView", "onError reset currentPosition to PlayInfo position");
                this.playerView.playInfo.position = currentPosition;
            }
        }
        this.playerView.stopPlayer();
        // For playerChoice 3, or for an ad when ffmpeg is unavailable, retryCount is set to 3 and
        // any pending message 1 is dropped. The check below then always posts a fresh one.
        if (this.playerView.playInfo.playerChoice == 3 || (this.playerView.playInfo.isAD && !NativeLibLoader.isFfmpegAvailable(this.playerView.context))) {
            SinkLog.w("MultiplePlayerView", "onError: mirror stop");
            this.playerView.retryCount = 3;
            this.playerView.handler.removeMessages(1);
        }
        // Only one message 1 is kept pending, so errors within the 250 ms window add no
        // duplicates.
        if (!this.playerView.handler.hasMessages(1)) {
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = what;
            msg.arg2 = extra;
            this.playerView.handler.sendMessageDelayed(msg, 250);
        }
        // Returning true marks the error as handled by this listener.
        return true;
    }
}
