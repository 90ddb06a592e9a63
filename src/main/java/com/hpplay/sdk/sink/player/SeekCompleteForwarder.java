package com.hpplay.sdk.sink.player;

/**
 * Hands the inner player's event on to the listener HappyInnerPlayer holds at that moment, naming
 * HappyInnerPlayer as the player; dropped while none is set.
 */
class SeekCompleteForwarder implements IPlayer.OnSeekCompleteListener {
    final HappyInnerPlayer player;

    SeekCompleteForwarder(HappyInnerPlayer player) {
        this.player = player;
    }

    @Override
    public void onSeekComplete(IPlayer mp) {
        if (player.mSeekCompleteListener != null) {
            player.mSeekCompleteListener.onSeekComplete(player);
        }
    }
}
