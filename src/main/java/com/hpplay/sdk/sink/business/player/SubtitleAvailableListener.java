/*
 * When subtitles become available, queues a single subtitle toast message on the view's handler.
 */
package com.hpplay.sdk.sink.business.player;

import android.os.Message;

import com.hpplay.sdk.sink.player.IPlayer;

class SubtitleAvailableListener implements IPlayer.OnSubtitleAvailableListener {
    final AbsPlayerView playerView;

    SubtitleAvailableListener(AbsPlayerView absPlayerView) {
        playerView = absPlayerView;
    }

    @Override
    public void onAvailable() {
        // Any toast message still queued is removed first, so repeated notices collapse into one
        // pending message.
        if (playerView.mHandler.hasMessages(AbsPlayerView.WHAT_SUBTITLE_TOAST)) {
            playerView.mHandler.removeMessages(AbsPlayerView.WHAT_SUBTITLE_TOAST);
        }
        Message msg = playerView.mHandler.obtainMessage();
        msg.what = AbsPlayerView.WHAT_SUBTITLE_TOAST;
        playerView.mHandler.sendMessage(msg);
    }
}
