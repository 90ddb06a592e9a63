package com.hpplay.sdk.sink.feature;

/**
 * An audio frame: 2000 pcm, 2001 aac.
 */
public class AudioFrame {
    public int type;
    public byte[] audioData;
    public int length;
    public long pts;
}
