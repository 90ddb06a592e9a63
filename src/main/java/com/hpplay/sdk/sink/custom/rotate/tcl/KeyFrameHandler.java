/*
 * Handler callback that keeps asking the MirrorPlayer for a key frame every 500 ms. It does this
 * by re-posting message 0 to the animation's handler after each request. It reads the animation's
 * output parameters, player view and handler directly, so the loop ends on its own as soon as any
 * of the checks fails.
 */
package com.hpplay.sdk.sink.custom.rotate.tcl;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.player.MirrorPlayer;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 关键帧请求的 Handler 回调
 */
class KeyFrameHandler implements Handler.Callback {
    final TCLVideoAnimation animation;

    KeyFrameHandler(TCLVideoAnimation animation) {
        this.animation = animation;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 仅当 protocol == 2 且播放器为 MirrorPlayer 时请求关键帧，并在 500ms 后再次请求
        if (animation.mOutParameters != null && animation.mOutParameters.protocol == Bridge.PROTOCOL_LELINK_FP && msg != null && msg.what == 0) {
            if (animation.mRotatePlayerView != null) {
                if (animation.mRotatePlayerView.getMediaPlayer() != null) {
                    if (animation.mRotatePlayerView.getMediaPlayer() instanceof MirrorPlayer) {
                        SinkLog.i("TCLVideoAnimation", "handleMessage,WHAT_GET_KEY_FRAME");

                        ((MirrorPlayer) animation.mRotatePlayerView.getMediaPlayer()).getKeyFrame();
                        // Dropping pending 0 messages before re-posting keeps a single 500 ms
                        // chain, even if message 0 was also sent from elsewhere. Returning false
                        // lets the Handler run its own handleMessage too.
                        animation.mHandler.removeMessages(0);
                        animation.mHandler.sendEmptyMessageDelayed(0, 500L);
                    }
                }
            }
        }
        return false;
    }
}
