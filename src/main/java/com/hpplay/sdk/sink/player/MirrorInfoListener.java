/*
 * Logs each info event and passes it to the PhoenixPlayer's info listener with the PhoenixPlayer,
 * not mp, as the source; with no listener set it returns false (not handled).
 */
package com.hpplay.sdk.sink.player;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class MirrorInfoListener implements IPlayer.OnInfoListener {
    final PhoenixPlayer player;

    MirrorInfoListener(PhoenixPlayer player) {
        this.player = player;
    }

    public boolean onInfo(IPlayer mp, int what, int extra) {
        SinkLog.i("PhoenixPlayer", "onInfo what: " + what + " extra: " + extra);
        if (player.mOnInfoListener != null) {
            return player.mOnInfoListener.onInfo(player, what, extra);
        }
        return false;
    }
}
