/*
 * Adapts the IJK media player's error-log callback to an IPlayer listener, reporting the wrapping
 * VariableIJKPlayer instead of the raw player as the source.
 */
package com.hpplay.sdk.sink.player;

import com.hpplay.ijk.media.player.IMediaPlayer;

class ErrorLogListenerAdapter implements IMediaPlayer.OnErrorLogListener {
    final VariableIJKPlayer player;
    final IPlayer.OnErrorLogListener listener;

    ErrorLogListenerAdapter(VariableIJKPlayer player, IPlayer.OnErrorLogListener listener) {
        this.player = player;
        this.listener = listener;
    }

    public void onErrorLog(IMediaPlayer mp, String msg) {
        // A null listener is allowed, and the message is then dropped.
        if (this.listener != null) {
            this.listener.onErrorLog(this.player, msg);
        }

    }
}
