/*
 * Receives frames captured by DecoderGLSurface, on which MediaPlayerSurface registers it in decode
 * mode 1. It hands each frame to FrameDispatcher under the owner's output key as a YUV VideoFrame.
 * Frames are dropped when SessionManager has no frameCallback.
 */
package com.hpplay.sdk.sink.business.player.surface;

import com.hpplay.sdk.sink.feature.VideoFrame;
import com.hpplay.sdk.sink.middleware.FrameDispatcher;
import com.hpplay.sdk.sink.player.CaptureCallback;
import com.hpplay.sdk.sink.store.SessionManager;

import java.nio.ByteBuffer;

class FrameCaptureCallback implements CaptureCallback {
    final MediaPlayerSurface owner;

    FrameCaptureCallback(MediaPlayerSurface mediaPlayerSurface) {
        this.owner = mediaPlayerSurface;
    }

    @Override
    public void onCaptureFrame(ByteBuffer byteBuffer, int width, int height, long pts) {
        if (SessionManager.getInstance().frameCallback != null) {
            VideoFrame frame = new VideoFrame();
            VideoFrame.YUVData data = new VideoFrame.YUVData();
            data.byteBuffer = byteBuffer;
            data.width = width;
            data.height = height;
            data.pts = pts;
            frame.yuvData = data;
            // 1001 is the frame type MediaPlayerSurface requires before it chooses decode mode 1.
            frame.type = 1001;
            FrameDispatcher.getInstance().onDecodedVideoFrame(owner.outParameters.getKey(), frame);
        }
    }

}
