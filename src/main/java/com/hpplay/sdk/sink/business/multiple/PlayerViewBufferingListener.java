package com.hpplay.sdk.sink.business.multiple;

import com.hpplay.sdk.sink.player.IPlayer;

class PlayerViewBufferingListener implements IPlayer.OnBufferingUpdateListener {
    final MultiplePlayerView playerView;

    PlayerViewBufferingListener(MultiplePlayerView multiplePlayerView) {
        this.playerView = multiplePlayerView;
    }

    @Override
    public void onBufferingUpdate(IPlayer mediaPlayer, int percent) {
        // The latest percent is stored before it is forwarded, so readers of mCurrentBufferPercentage do
        // not lag behind the listener.
        playerView.mCurrentBufferPercentage = percent;
        if (playerView.mOnBufferingUpdateListener != null) {
            playerView.mOnBufferingUpdateListener.onBufferingUpdate(mediaPlayer, percent);
        }
    }
}
