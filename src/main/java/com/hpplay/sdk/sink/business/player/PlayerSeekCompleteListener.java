/*
 * Handles the player's seek-complete event for AbsPlayerView. It reports the landed position to
 * the protocol processor, the seek listener and the session callback, marks the seek as finished,
 * then pauses or resumes playback. If a deferred seek target is pending and the player landed more
 * than 500 away from it, it seeks again.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PlayerSeekCompleteListener implements IPlayer.OnSeekCompleteListener {
    final AbsPlayerView playerView;

     PlayerSeekCompleteListener(AbsPlayerView view) {
        this.playerView = view;
    }

    @Override
    public void onSeekComplete(IPlayer mp) {
        int position = mp.getCurrentPosition();
        SinkLog.i(AbsPlayerView.TAG, "onSeekComplete position: " + position);
        this.playerView.mProtocolProcessor.seekComplete(this.playerView.mPlayInfo.getKey(), this.playerView.mMediaPlayer.getCurrentPosition());
        // Both seek states are marked finished before any listener runs, so listeners see the seek
        // as done.
        this.playerView.mSeekState = AbsPlayerView.SEEK_COMPLETED;
        this.playerView.mSeekProcessState = 1;
        if (this.playerView.mOnSeekCompleteListener != null) {
            this.playerView.mOnSeekCompleteListener.onSeekComplete(mp);
        }
        if (this.playerView.isCallbackPlayInfo()) {
            Session.getInstance().mMediaPlayerCallback.onSeekComplete(this.playerView.mPlayInfo.getKey(), position);
        }
        // Playback stays paused after the seek while the user is dragging or a seek-with-pause was
        // requested. Otherwise it restarts.
        if (this.playerView.isDragging || this.playerView.isSeekingPause) {
            SinkLog.i(AbsPlayerView.TAG, "mSeekCompleteListener pause player isDragging:" + this.playerView.isDragging + ", isSeekingPause:" + this.playerView.isSeekingPause);
            this.playerView.pause();
        } else {
            this.playerView.start();
        }
        // A value of -1 means there is no pending target. For example, a target of 60000 and a
        // landing at 58000 differ by 2000, so the view seeks again. A landing at 59800 differs by
        // only 200, so the target is cleared.
        if (this.playerView.mUnCallableSeekPosition != -1) {
            int absPosition = Math.abs(this.playerView.mUnCallableSeekPosition - position);
            SinkLog.i(AbsPlayerView.TAG, "onSeekComplete absPosition: " + absPosition);
            if (absPosition > 500) {
                this.playerView.seekTo(this.playerView.mUnCallableSeekPosition);
            } else {
                this.playerView.mUnCallableSeekPosition = -1;
            }
        }
    }
}
