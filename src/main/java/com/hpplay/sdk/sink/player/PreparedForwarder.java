package com.hpplay.sdk.sink.player;

/**
 * Hands the inner player's event on to the listener HappyInnerPlayer holds at that moment, naming
 * HappyInnerPlayer as the player; dropped while none is set.
 */
class PreparedForwarder implements IPlayer.OnPreparedListener {
    final HappyInnerPlayer player;

    PreparedForwarder(HappyInnerPlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared(IPlayer mp) {
        if (player.mPreparedListener != null) {
            player.mPreparedListener.onPrepared(player);
        }
    }
}
