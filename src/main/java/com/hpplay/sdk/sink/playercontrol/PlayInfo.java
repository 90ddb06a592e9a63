package com.hpplay.sdk.sink.playercontrol;

/**
 * What the host app is told about the current playback; filled from OutParameters by
 * CreateUtils.createPlayInfo.
 */
public class PlayInfo {
    public String key;
    public String url;
    public int castType;
    public int mimeType;
    public int protocol;
    public String title;

    @Override
    public String toString() {
        return "PlayInfo{" +
                "key='" + key + '\'' +
                ", url='" + url + '\'' +
                ", castType=" + castType +
                ", mimeType=" + mimeType +
                ", protocol=" + protocol +
                ", title='" + title + '\'' +
                '}';
    }
}
