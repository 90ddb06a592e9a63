/*
 * Callbacks for switching the player, the audio track, the video decoder type and the surface
 * decoding type.
 */
package com.hpplay.sdk.sink.business.view;

public interface PlayerChangeListener {
    /**
     * 切换播放器
     */
    void onChangePlayerType();

    /**
     * 切换音轨
     */
    void onChangeAudioTrack(int trackID);

    /**
     * 切换视频解码器类型
     */
    void onChangeVideoDecoderType(int decoderType);

    /**
     * 切换视频Surface解码类型
     */
    void onChangeVideoSurfaceDecoderType();
}
