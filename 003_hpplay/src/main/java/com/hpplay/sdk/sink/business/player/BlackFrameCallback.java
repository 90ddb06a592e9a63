/*
 * Turns a black-frame notice from the decoder surface into an error on the owning player view's
 * error listener, picking the error code by player type.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.player.BlackFrameListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class BlackFrameCallback implements BlackFrameListener {

    final AbsPlayerView playerView;

    BlackFrameCallback(AbsPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onBlackFrame() {
        SinkLog.i(AbsPlayerView.TAG, "DecoderGLSurface: is onBlackFrame");
        // With no error listener set, the black frame is only logged and nothing is reported.
        if (playerView.mErrorListener != null) {
            // 如果是镜像黑帧当作内部错误来处理
            if (playerView.getPlayerType2() == 3) {
                playerView.mErrorListener.onError(playerView.mPlayer, 20002, 0);
            } else {
                playerView.mErrorListener.onError(playerView.mPlayer, 8193, 0);
            }
        }
    }

}
