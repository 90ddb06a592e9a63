/*
 * Decides whether a playback end is real or premature. A real end marks the view completed, stops
 * the media controller and notifies the outside listener, while an early end of a URL cast reopens
 * the player at the last known position.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class CompletionListener implements IPlayer.OnCompletionListener {
    final AbsPlayerView playerView;

    CompletionListener(AbsPlayerView absPlayerView) {
        playerView = absPlayerView;
    }

    @Override
    public void onCompletion(IPlayer mp) {
        SinkLog.i(AbsPlayerView.TAG, "onCompletion");
        // reopen if playback ended more than 30s before the known duration
        if (playerView.mMediaPlayer == null || playerView.mPlayInfo == null || playerView.mPlayInfo.castType != Bridge.CASTTYPE_URL || playerView.mPlayInfo.isAD || playerView.mLastRetryCount >= 3 || playerView.mLastPosition <= 0 || playerView.mDuration <= 0 || playerView.mDuration - playerView.mLastPosition <= 30000) {
            // State 5 is set before the listener runs, so the listener finds the view already
            // completed.
            playerView.mCurrentState = 5;
            if (playerView.mMediaController != null) {
                playerView.mMediaController.stop();
            }
            if (playerView.mOnCompletionListener != null) {
                playerView.mOnCompletionListener.onCompletion(playerView.mMediaPlayer);
                return;
            }
            return;
        }
        // Counted before reopening, so the check above allows at most three reopens. For example,
        // a duration of 600000 and a last position of 500000 leave 100000 ms, which is over 30000,
        // so the player reopens at 500000.
        playerView.mLastRetryCount++;
        SinkLog.i(AbsPlayerView.TAG, "player ends prematurely at " + playerView.mLastPosition + ", should be " + playerView.mDuration);
        playerView.reopen((int) playerView.mLastPosition);
    }
}
