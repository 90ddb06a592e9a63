/*
 * Plain holder of a video's key, url, title, protocol, codec, size and duration. toString prints
 * all eight fields.
 */
package com.hpplay.sdk.sink.feature;

/**
 * The playing video, handed to IMediaPlayerCallback.onVideoSizeChange.
 */
public class PlayInfo {
    public String key;
    public String url;
    public String mediaTitle;
    public int protocol;
    public String videoCodec;
    public int width;
    public int height;
    public int duration;

    @Override
    public String toString() {
        return "PlayInfo{key='" + key + "', url='" + url + "', mediaTitle='" + mediaTitle + "', protocol=" + protocol
                + ", videoCodec='" + videoCodec + "', width=" + width + ", height=" + height + ", duration=" + duration + '}';
    }
}
