package com.hpplay.sdk.sink.feature;

/**
 * Hands decoded frames of the cast named by key, and screen captures, to the app.
 */
public interface IFrameCallback {
    void onVideoFrame(String key, VideoFrame frame);

    void onAudioFrame(String key, AudioFrame frame);

    void onOutputScreenData(int type, int width, int height, byte[] data);
}
