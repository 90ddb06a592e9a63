/*
 * Records the player's buffering percentage on the view, then passes it on to the outside listener
 * if one is registered.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.player.IPlayer;

class BufferingUpdateListener implements IPlayer.OnBufferingUpdateListener {
    final AbsPlayerView playerView;

    BufferingUpdateListener(AbsPlayerView absPlayerView) {
        playerView = absPlayerView;
    }

    @Override
    public void onBufferingUpdate(IPlayer mp, int percent) {
        // Stored first, so the view's field stays current even when no listener is set.
        playerView.mCurrentBufferPercentage = percent;
        if (playerView.mOnBufferingUpdateListener != null) {
            playerView.mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
        }
    }
}
