/*
 * Forwards preparation from an inner player to PhoenixPlayer. It sets the state to 2 before the
 * outer prepared listener runs, so that listener already sees the new state and receives the
 * PhoenixPlayer itself.
 */
package com.hpplay.sdk.sink.player;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PreparedForwarder2 implements IPlayer.OnPreparedListener {
    final PhoenixPlayer phoenixPlayer;

    PreparedForwarder2(PhoenixPlayer player) {
        this.phoenixPlayer = player;
    }

    @Override
    public void onPrepared(IPlayer player) {
        SinkLog.i("PhoenixPlayer", "onPrepared");
        this.phoenixPlayer.mState = 2;
        if (this.phoenixPlayer.mOnPreparedListener != null) {
            this.phoenixPlayer.mOnPreparedListener.onPrepared(this.phoenixPlayer);
        }

    }
}
