/*
 * Bridges Android MediaPlayer info events to the PhoenixPlayer's IPlayer info listener: each event
 * is logged, then forwarded with the PhoenixPlayer as source, or answered false when no listener
 * is set.
 */
package com.hpplay.sdk.sink.player;

import android.media.MediaPlayer;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class SystemInfoListener implements MediaPlayer.OnInfoListener {
    final PhoenixPlayer player;

    SystemInfoListener(PhoenixPlayer player) {
        this.player = player;
    }

    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        SinkLog.i("PhoenixPlayer", "onInfo what: " + what + " extra: " + extra);
        if (player.mOnInfoListener != null) {
            return player.mOnInfoListener.onInfo(player, what, extra);
        }
        return false;
    }
}
