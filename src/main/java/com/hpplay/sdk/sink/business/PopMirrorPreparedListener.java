/*
 * Handles the player's prepared event by logging a performance marker only; no state on the owner
 * changes.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PopMirrorPreparedListener implements IPlayer.OnPreparedListener {
    final PopMirrorController owner;

    PopMirrorPreparedListener(PopMirrorController owner) {
        this.owner = owner;
    }

    @Override
    public void onPrepared(IPlayer player) {
        SinkLog.i("PopMirrorController", "onPreparedListener onPrepared performance");
    }
}
