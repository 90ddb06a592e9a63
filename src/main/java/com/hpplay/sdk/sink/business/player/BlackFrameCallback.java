/*
 * Turns a black-frame notice from DecoderGLSurface into an error on the view's error listener, so
 * a black picture is handled like any other playback failure; nothing happens when no listener is
 * set.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.player.DecoderGLSurface;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class BlackFrameCallback implements DecoderGLSurface.BlackFrameListener {
    final AbsPlayerView playerView;

    BlackFrameCallback(AbsPlayerView absPlayerView) {
        playerView = absPlayerView;
    }

    @Override
    public void onBlackFrame() {
        SinkLog.i(AbsPlayerView.TAG, "DecoderGLSurface: is onBlackFrame");
        // The view's player is passed along with a fixed code and an extra of 0.
        if (playerView.mOnErrorListener != null) {
            // mirror playback reports a different error code
            if (playerView.getPlayerType() == 3) {
                playerView.mOnErrorListener.onError(playerView.mMediaPlayer, 20002, 0);
            } else {
                playerView.mOnErrorListener.onError(playerView.mMediaPlayer, 8193, 0);
            }
        }
    }
}
