/*
 * Handles the end of playback for the owning player view. It either treats the end as premature
 * and seeks back to the last known position, or sets the completed state and notifies the media
 * controller and the completion listener.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class CompletionListener implements IPlayer.OnCompletionListener {

    final AbsPlayerView playerView;

    CompletionListener(AbsPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onCompletion(IPlayer iplayer) {
        SinkLog.i(AbsPlayerView.TAG, "onCompletion");
        // A premature end needs cast type 1, content that is not an ad, fewer than three earlier
        // reseeks counted in mRotation, and more than 30 s left. For example, duration 600000 and
        // last position 100000 leave 500000 ms, so playback reseeks to 100000.
        if (playerView.mPlayer != null && playerView.mOutParameters != null
                && playerView.mOutParameters.castType == 1 && !playerView.mOutParameters.isAD
                && playerView.mRotation < 3 && playerView.mLastPosition > 0L && playerView.mDuration > 0L
                && (playerView.mDuration - playerView.mLastPosition) > 30000L) {
            // 播放提前结束了提前重连
            playerView.mRotation++;
            SinkLog.i(AbsPlayerView.TAG, "player ends prematurely at " + playerView.mLastPosition + ", should be " + playerView.mDuration);
            playerView.preSeek((int) playerView.mLastPosition);
        } else {
            playerView.mCurrentState = 5;
            if (playerView.mMediaController != null) {
                playerView.mMediaController.showControls();
            }
            if (playerView.mCompletionListener != null) {
                playerView.mCompletionListener.onCompletion(playerView.mPlayer);
            }
        }
    }

}
