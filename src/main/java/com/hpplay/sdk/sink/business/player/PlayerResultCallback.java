/*
 * Takes a load result for the owning view; a true result opens the video first. Any queued message
 * 4 is then dropped and the follow-up step runs: directly on the main thread, otherwise through
 * message 4, which PlayerHandlerCallback maps to openPlayer.
 */
package com.hpplay.sdk.sink.business.player;

import android.os.Looper;

import com.hpplay.sdk.sink.loader.ResultCallback;

class PlayerResultCallback implements ResultCallback {

    final AbsPlayerView playerView;

    PlayerResultCallback(AbsPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void result(boolean result) {
        if (result) {
            playerView.openVideo();
        }
        playerView.mHandler.removeMessages(4);
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            playerView.openVideoAfterLoadIJK();
        } else {
            playerView.mHandler.sendEmptyMessage(4);
        }
    }

}
