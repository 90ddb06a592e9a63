/*
 * Relays info events to the HappyInnerPlayer's info listener, read afresh on each call; without
 * one it returns true, marking the event as handled.
 */
package com.hpplay.sdk.sink.player;

class InfoForwarder implements IPlayer.OnInfoListener {
    final HappyInnerPlayer player;

    InfoForwarder(HappyInnerPlayer player) {
        this.player = player;
    }

    @Override
    public boolean onInfo(IPlayer mp, int what, int extra) {
        return this.player.mInfoListener != null ? this.player.mInfoListener.onInfo(mp, what, extra) : true;
    }
}
