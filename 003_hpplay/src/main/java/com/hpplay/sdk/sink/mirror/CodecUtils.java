/*
 * Splits an H.264 byte stream on 4-byte start codes and keeps the latest SPS, PPS and IDR data in
 * static fields; it also converts ints to and from little-endian bytes. parseKeyFrame walks the
 * buffer and hands each start-code-delimited segment to copyFrame, which ends the walk at the
 * first IDR slice. The static arrays are shared process-wide and keep their old contents when a
 * buffer lacks that unit.
 */
package com.hpplay.sdk.sink.mirror;

public class CodecUtils {

    public static byte[] mSps = null;

    public static byte[] mPps = null;

    public static byte[] mIFrame = null;

    public static final int NAL_SLICE = 1;
    public static final int NAL_SLICE_DPA = 2;
    public static final int NAL_SLICE_DPB = 3;
    public static final int NAL_SLICE_DPC = 4;
    public static final int NAL_SLICE_IDR = 5;
    public static final int NAL_SEI = 6;
    public static final int NAL_SPS = 7;
    public static final int NAL_PPS = 8;
    public static final int NAL_AUD = 9;
    public static final int NAL_FILLER = 12;


    /**
     * 获取帧的类型
     */
    public static int getFrameType(byte[] buffer) {
        // A 0 0 0 1 start code puts the NAL header at index 4; a 0 0 1 start code puts it at index
        // 3.
        int temp = 4;
        if (buffer[2] == 1) {
            temp = 3;
        }
        // The low five bits are the nal_unit_type, e.g. header 0x67 gives 7, an SPS.
        return buffer[temp] & 0x1f;
    }

    /**
     * int转byte[]
     */
    public static byte[] intToBytes(int a) {
        // Little-endian: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
        byte[] buf = new byte[4];
        buf[3] = (byte) ((a >> 24) & 0xFF);
        buf[2] = (byte) ((a >> 16) & 0xFF);
        buf[1] = (byte) ((a >> 8) & 0xFF);
        buf[0] = (byte) (a & 0xFF);
        return buf;
    }

    /**
     * byte[]转int
     */
    public static int bytesToInt(byte[] buf) {
        // Masking each shifted byte undoes Java's sign extension, so {0xFF,0,0,0} gives 255, not
        // -1.
        return ((buf[0] & 0xFF) | ((buf[1] << 8) & 0xFF00) |
                ((buf[2] << 16) & 0xFF0000) | ((buf[3] << 24) & 0xFF000000));
    }

    private static boolean isNalu(byte[] bytes, int index) {
        // Only the four-byte 0 0 0 1 form counts, and all four bytes must lie inside the array.
        return (bytes.length > index + 3) && (bytes[index] == 0) && (bytes[index + 1] == 0) && (bytes[index +
                2] == 0) && (bytes[index + 3] == 1);
    }

    /**
     * 拆解帧，把sps，pps以及iframe保存下来
     *
     * @return 是否结束拆解
     */
    public static boolean copyFrame(byte[] array, int current, int pre) {
        // The segment [pre, current) starts with its own 4-byte start code, so the header is read
        // at index 4.
        byte[] spsArray = new byte[current - pre];
        System.arraycopy(array, pre, spsArray, 0, spsArray.length);
        int type = spsArray[4] & 0x1f;
        if (type == NAL_SEI || type == NAL_AUD || type == NAL_FILLER) {
            return false;
        }
        boolean done = false;
        if (type == NAL_SPS) {
            mSps = new byte[spsArray.length];
            System.arraycopy(spsArray, 0, mSps, 0, spsArray.length);
        } else if (type == NAL_PPS) {
            mPps = new byte[spsArray.length];
            System.arraycopy(spsArray, 0, mPps, 0, spsArray.length);
        } else if (type == NAL_SLICE_IDR) { // IDR 帧
            // The IDR copy runs from pre to the end of the whole buffer, not just to current, so
            // any NAL units after it are kept.
            mIFrame = new byte[array.length - pre];
            System.arraycopy(array, pre, mIFrame, 0, mIFrame.length);
            done = true;
        }
        return done;
    }

    public static void parseKeyFrame(byte[] data) {
        int preIndex = -1;
        // Example: [start SPS][start PPS][start IDR] stores SPS at the second start code, PPS at
        // the third, and at the last byte stores the IDR tail and stops.
        for (int i = 0; i < data.length; i++) {
            //确认其为4字节分割符 0 0 0 1
            if (data[i] == 0 && isNalu(data, i)) {
                // 一帧的分割
                if ((preIndex > -1 && copyFrame(data, i, preIndex))) {
                    break;
                }
                preIndex = i;
            } else {
                // 最后一个片段
                if ((data.length - 1 == i) && (copyFrame(data, data.length, preIndex == -1 ? 0 : preIndex))) {
                    break;
                }
            }
        }
    }

}
