/*
 * Routes the player view's handler messages by what code to a retry, a cast timeout, opening the
 * player, or clearing the pending-seek flag, and logs each one. Code 3 only logs.
 */
package com.hpplay.sdk.sink.business.player;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PlayerHandlerCallback implements Handler.Callback {

    final AbsPlayerView playerView;

    PlayerHandlerCallback(AbsPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public boolean handleMessage(Message msg) {
        SinkLog.i(AbsPlayerView.TAG, "handleMessage: " + msg.what);
        switch (msg.what) {
            case 1:
                playerView.retryPlay(msg);
                break;
            case 2:
                playerView.startCastTimeout();
                break;
            case 3:
                SinkLog.i(AbsPlayerView.TAG, "handleMessage,hard decode change to soft decode");
                break;
            case 4:
                playerView.openPlayer();
                break;
            case 5:
                playerView.mSeekPending = false;
                break;
        }

        // Returning false lets the Handler's own handleMessage run after this callback too.
        return false;
    }
}
