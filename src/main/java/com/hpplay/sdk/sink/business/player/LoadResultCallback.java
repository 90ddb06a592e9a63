/*
 * Continues opening the video once native library loading reports back, first starting a download
 * when asked to.
 */
package com.hpplay.sdk.sink.business.player;

import android.os.Looper;

import com.hpplay.sdk.sink.loader.NativeLibLoader;

class LoadResultCallback implements NativeLibLoader.ResultCallback {
    final AbsPlayerView playerView;

    LoadResultCallback(AbsPlayerView absPlayerView) {
        playerView = absPlayerView;
    }

    @Override
    public void result(boolean isEnable) {
        if (isEnable) {
            playerView.downloadIJK();
        }
        // Any queued open message is removed so that openVideoAfterLoadIJK runs once. It runs
        // directly on the main thread and is posted to the handler from any other thread.
        playerView.mHandler.removeMessages(AbsPlayerView.WHAT_OPEN_VIDEO);
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            playerView.openVideoAfterLoadIJK();
        } else {
            playerView.mHandler.sendEmptyMessage(AbsPlayerView.WHAT_OPEN_VIDEO);
        }
    }
}
