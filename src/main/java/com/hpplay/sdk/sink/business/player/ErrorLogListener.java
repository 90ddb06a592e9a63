/*
 * Collects player error log text by appending each string to the view's mErrorMsg buffer, with no
 * separator and no clearing here.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.player.IPlayer;

class ErrorLogListener implements IPlayer.OnErrorLogListener {
    final AbsPlayerView playerView;

    ErrorLogListener(AbsPlayerView absPlayerView) {
        playerView = absPlayerView;
    }

    @Override
    public void onErrorLog(IPlayer iPlayer, String str) {
        playerView.mErrorMsg.append(str);
    }
}
