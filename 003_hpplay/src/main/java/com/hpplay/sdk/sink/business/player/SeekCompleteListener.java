/*
 * Finishes a seek for the owning view. It records the reached position in the play log, sets the
 * seek process state, notifies the view's listener and the cast session, then resumes or pauses.
 * It also follows up on a target position stored in mUncallableSeekPosition.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class SeekCompleteListener implements IPlayer.OnSeekCompleteListener {

    final AbsPlayerView playerView;

    SeekCompleteListener(AbsPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onSeekComplete(IPlayer iplayer) {
        int position = iplayer.getCurrentPosition();
        SinkLog.i(AbsPlayerView.TAG, "onSeekComplete position: " + position);
        playerView.mPlayLog.recordSeek(playerView.mOutParameters.getKey(), playerView.mPlayer.getCurrentPosition());
        playerView.mSeekProcessState = 1;

        if (playerView.mSeekCompleteListener != null) {
            playerView.mSeekCompleteListener.onSeekComplete(iplayer);
        }
        if (playerView.isCastMode()) {
            Session.getInstance().mMediaPlayerCallback.onSeekComplete(playerView.mOutParameters.getKey(), position);
        }

        // Playback resumes only if neither mIsSeeking nor mResumeAfterSeek is set; if either is
        // true, the player is paused.
        if (!playerView.mIsSeeking && !playerView.mResumeAfterSeek) {
            playerView.start();
        } else {
            SinkLog.i(AbsPlayerView.TAG, "mSeekCompleteListener pause player isDragging:" + playerView.mIsSeeking + ", isSeekingPause:" + playerView.mResumeAfterSeek);
            playerView.pause();
        }

        // A stored target other than -1 that differs from where the seek landed starts another
        // seek, and a landing on the target resets it to -1. For example, target 5000 reached at
        // 4800 seeks to 5000 again.
        if (playerView.mUncallableSeekPosition != -1 && playerView.mUncallableSeekPosition != position) {
            playerView.seekTo(playerView.mUncallableSeekPosition);
        }
        if (playerView.mUncallableSeekPosition == position) {
            playerView.mUncallableSeekPosition = -1;
        }
    }

}
