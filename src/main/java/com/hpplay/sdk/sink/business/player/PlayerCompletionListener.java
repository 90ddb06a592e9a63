/*
 * Handles the player's completion event for AbsPlayerView. A URL cast that ends well before its
 * known duration is treated as a failure and reopened at the last position. Otherwise the view is
 * marked completed, its controller is stopped and the completion listener is told.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PlayerCompletionListener implements IPlayer.OnCompletionListener {
    final AbsPlayerView playerView;

     PlayerCompletionListener(AbsPlayerView view) {
        this.playerView = view;
    }

    @Override
    public void onCompletion(IPlayer mp) {
        SinkLog.i(AbsPlayerView.TAG, "onCompletion");
        // This is a premature end: a non-ad URL cast with fewer than 3 retries and more than 30000
        // left. For example, duration 600000 with last position 120000 leaves 480000, so the view
        // reopens at 120000 and the retry count rises by one.
        if (this.playerView.mMediaPlayer != null && this.playerView.mPlayInfo != null && this.playerView.mPlayInfo.castType == Bridge.CASTTYPE_URL && !this.playerView.mPlayInfo.isAD && this.playerView.mLastRetryCount < 3 && this.playerView.mLastPosition > 0 && this.playerView.mDuration > 0 && this.playerView.mDuration - this.playerView.mLastPosition > 30000) {
            this.playerView.mLastRetryCount = this.playerView.mLastRetryCount + 1;
            SinkLog.i(AbsPlayerView.TAG, "player ends prematurely at " + this.playerView.mLastPosition + ", should be " + this.playerView.mDuration);
            this.playerView.reopen((int) this.playerView.mLastPosition);
            return;
        }
        // State 5 and seek process state 1 are set before the controller and listener are
        // notified, so they already see the finished state.
        this.playerView.mCurrentState = 5;
        this.playerView.mSeekProcessState = 1;
        if (this.playerView.mMediaController != null) {
            this.playerView.mMediaController.stop();
        }
        if (this.playerView.mOnCompletionListener != null) {
            this.playerView.mOnCompletionListener.onCompletion(this.playerView.mMediaPlayer);
        }
    }
}
