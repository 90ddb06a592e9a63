/*
 * Wraps each frame captured from a multiple-mode player into a VideoFrame and passes it to
 * FrameDispatcher under the player's play-info key. Frames are dropped unless the player's session
 * has a frame callback set. The buffer is handed on as the same object, not copied.
 */
package com.hpplay.sdk.sink.business.multiple;

import com.hpplay.sdk.sink.feature.VideoFrame;
import com.hpplay.sdk.sink.middleware.FrameDispatcher;
import com.hpplay.sdk.sink.player.CaptureFrameListener;

import java.nio.ByteBuffer;

class PlayerViewCaptureListener implements CaptureFrameListener {
    final MultiplePlayerView playerView;

    PlayerViewCaptureListener(MultiplePlayerView multiplePlayerView) {
        this.playerView = multiplePlayerView;
    }

    @Override
    public void onCaptureFrame(ByteBuffer frame, int width, int height, long timeStamp) {
        if (playerView.session.mFrameCallback != null) {
            VideoFrame videoFrame = new VideoFrame();
            VideoFrame.YUVData yuvData = new VideoFrame.YUVData();
            yuvData.byteBuffer = frame;
            yuvData.width = width;
            yuvData.height = height;
            yuvData.pts = timeStamp;
            videoFrame.yuvData = yuvData;
            videoFrame.type = 1001;
            FrameDispatcher.getInstance().onDecodedVideoFrame(playerView.playInfo.getKey(), videoFrame);
        }
    }
}
