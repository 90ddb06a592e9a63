/*
 * Appends each error log text from the player to the owning view's shared mErrorLog buffer, so
 * messages build up in arrival order.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.player.IPlayer;

class ErrorLogListener implements IPlayer.OnErrorLogListener {

    final AbsPlayerView playerView;

    ErrorLogListener(AbsPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onErrorLog(IPlayer iplayer, String log) {
        playerView.mErrorLog.append(log);
    }

}
