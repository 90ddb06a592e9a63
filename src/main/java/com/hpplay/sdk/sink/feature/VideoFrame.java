/*
 * rawData holds a byte array with its valid length, and yuvData holds a ByteBuffer. Both record
 * width, height and pts.
 */
package com.hpplay.sdk.sink.feature;

import java.nio.ByteBuffer;

/**
 * A video frame: 1000 encoded (rawData), 1001 decoded yuv (yuvData).
 */
public class VideoFrame {
    public int type;
    public RawData rawData;
    public YUVData yuvData;

    public static class RawData {
        public byte[] data;
        public int length;
        public int width;
        public int height;
        public long pts;
    }

    public static class YUVData {
        public ByteBuffer byteBuffer;
        public int width;
        public int height;
        public long pts;
    }
}
