/*
 * Handles player info events by taking no action and always returning false.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.player.IPlayer;

class PopMirrorInfoListener implements IPlayer.OnInfoListener {
    final PopMirrorController owner;

    PopMirrorInfoListener(PopMirrorController owner) {
        this.owner = owner;
    }

    @Override
    public boolean onInfo(IPlayer player, int what, int reason) {
        return false;
    }
}
