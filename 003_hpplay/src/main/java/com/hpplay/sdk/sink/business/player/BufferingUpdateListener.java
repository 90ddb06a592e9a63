/*
 * Stores each buffering percentage on the owning view, so the latest value can be read there, then
 * passes it on to the view's buffering listener when one is set.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.player.IPlayer;

class BufferingUpdateListener implements IPlayer.OnBufferingUpdateListener {

    final AbsPlayerView playerView;

    BufferingUpdateListener(AbsPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onBufferingUpdate(IPlayer iplayer, int percent) {
        playerView.mBufferPercent = percent;
        if (playerView.mBufferingListener != null) {
            playerView.mBufferingListener.onBufferingUpdate(iplayer, percent);
        }
    }

}
