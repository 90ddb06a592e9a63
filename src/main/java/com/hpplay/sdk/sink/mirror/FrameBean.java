package com.hpplay.sdk.sink.mirror;

import java.nio.ByteBuffer;

/**
 * One received mirror frame: its data as bytes or as a buffer, its type (0 video for the mirror
 * player, 2 video with width and height), and its presentation time.
 */
public class FrameBean {
    public byte[] frame;
    public ByteBuffer byteBufferFrame;
    public int frameType;
    public long pts;
    public int width;
    public int height;
}
