package com.hpplay.sdk.sink.player;

/**
 * Hands the inner player's event on to the listener HappyInnerPlayer holds at that moment, naming
 * HappyInnerPlayer as the player; dropped while none is set.
 */
class VideoSizeForwarder implements IPlayer.OnVideoSizeChangedListener {
    final HappyInnerPlayer player;

    VideoSizeForwarder(HappyInnerPlayer player) {
        this.player = player;
    }

    @Override
    public void onVideoSizeChanged(IPlayer mp, int width, int height) {
        if (player.mVideoSizeChangedListener != null) {
            player.mVideoSizeChangedListener.onVideoSizeChanged(player, width, height);
        }
    }
}
