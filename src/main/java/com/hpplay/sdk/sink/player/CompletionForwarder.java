package com.hpplay.sdk.sink.player;

/**
 * Hands the inner player's event on to the listener HappyInnerPlayer holds at that moment, naming
 * HappyInnerPlayer as the player; dropped while none is set.
 */
class CompletionForwarder implements IPlayer.OnCompletionListener {
    final HappyInnerPlayer player;

    CompletionForwarder(HappyInnerPlayer player) {
        this.player = player;
    }

    @Override
    public void onCompletion(IPlayer mp) {
        if (player.mCompletionListener != null) {
            player.mCompletionListener.onCompletion(player);
        }
    }
}
