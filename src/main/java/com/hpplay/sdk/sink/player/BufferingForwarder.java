package com.hpplay.sdk.sink.player;

/**
 * Hands the inner player's event on to the listener HappyInnerPlayer holds at that moment, naming
 * HappyInnerPlayer as the player; dropped while none is set.
 */
class BufferingForwarder implements IPlayer.OnBufferingUpdateListener {
    final HappyInnerPlayer player;

    BufferingForwarder(HappyInnerPlayer player) {
        this.player = player;
    }

    @Override
    public void onBufferingUpdate(IPlayer mp, int percent) {
        if (player.mBufferingUpdateListener != null) {
            player.mBufferingUpdateListener.onBufferingUpdate(player, percent);
        }
    }
}
