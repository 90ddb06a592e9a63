/*
 * Relays player errors to the HappyInnerPlayer's error listener, read afresh on each call; with no
 * listener set, the error counts as handled (true).
 */
package com.hpplay.sdk.sink.player;

class ErrorForwarder implements IPlayer.OnErrorListener {
    final HappyInnerPlayer player;

    ErrorForwarder(HappyInnerPlayer player) {
        this.player = player;
    }

    public boolean onError(IPlayer mp, int framework_err, int impl_err) {
        return this.player.mErrorListener != null ? this.player.mErrorListener.onError(mp, framework_err, impl_err) : true;
    }
}
