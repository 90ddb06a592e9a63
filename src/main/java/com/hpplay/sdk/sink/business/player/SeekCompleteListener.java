/*
 * Handles the end of a seek. It reports the reached position to the protocol layer and the outside
 * listeners, then resumes or pauses playback, and seeks again to a pending target when the player
 * landed more than 500 ms away from it.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class SeekCompleteListener implements IPlayer.OnSeekCompleteListener {
    final AbsPlayerView playerView;

    SeekCompleteListener(AbsPlayerView absPlayerView) {
        playerView = absPlayerView;
    }

    @Override
    public void onSeekComplete(IPlayer mp) {
        int position = mp.getCurrentPosition();
        SinkLog.i(AbsPlayerView.TAG, "onSeekComplete position: " + position);
        // The protocol report reads the position from mMediaPlayer, not from mp.
        playerView.mProtocolProcessor.seekComplete(playerView.mPlayInfo.getKey(), playerView.mMediaPlayer.getCurrentPosition());
        playerView.mSeekProcessState = 1;
        if (playerView.mOnSeekCompleteListener != null) {
            playerView.mOnSeekCompleteListener.onSeekComplete(mp);
        }
        if (playerView.isCallbackPlayInfo()) {
            Session.getInstance().mMediaPlayerCallback.onSeekComplete(playerView.mPlayInfo.getKey(), position);
        }
        // Playback is paused when isDragging or isSeekingPause is set; otherwise it starts.
        if (playerView.isDragging || playerView.isSeekingPause) {
            SinkLog.i(AbsPlayerView.TAG, "mSeekCompleteListener pause player isDragging:" + playerView.isDragging + ", isSeekingPause:" + playerView.isSeekingPause);
            playerView.pause();
        } else {
            playerView.start();
        }
        // A value of -1 means no pending target. For example, a target of 60000 and a landing at
        // 59000 differ by 1000, which is over 500, so seekTo runs again and the target is kept; a
        // landing at 59800 differs by 200 and clears the target.
        if (playerView.mUnCallableSeekPosition != -1) {
            int absPosition = Math.abs(playerView.mUnCallableSeekPosition - position);
            SinkLog.i(AbsPlayerView.TAG, "onSeekComplete absPosition: " + absPosition);
            if (absPosition > 500) {
                playerView.seekTo(playerView.mUnCallableSeekPosition);
            } else {
                playerView.mUnCallableSeekPosition = -1;
            }
        }
    }
}
