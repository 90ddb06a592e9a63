/*
 * Forwards completion from an inner player to PhoenixPlayer. It resets the stored duration and
 * sets the state to 5 before calling the outer completion listener, which receives the
 * PhoenixPlayer rather than the inner player.
 */
package com.hpplay.sdk.sink.player;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class CompletionForwarder2 implements IPlayer.OnCompletionListener {
    final PhoenixPlayer phoenixPlayer;

    CompletionForwarder2(PhoenixPlayer player) {
        this.phoenixPlayer = player;
    }

    @Override
    public void onCompletion(IPlayer player) {
        SinkLog.i("PhoenixPlayer", "onCompletion");
        this.phoenixPlayer.resetDuration();
        this.phoenixPlayer.mState = 5;
        if (this.phoenixPlayer.mOnCompletionListener != null) {
            this.phoenixPlayer.mOnCompletionListener.onCompletion(this.phoenixPlayer);
        }

    }
}
