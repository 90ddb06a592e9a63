/*
 * Splits an H.264 Annex B buffer at its start codes and keeps the SPS, the PPS and the IDR slice
 * in static fields. parseKeyFrame hands each complete NAL unit to copyFrame, which stores the
 * matching type and stops the scan at the first IDR. The fields are shared by all callers and keep
 * their old values until a matching unit replaces them.
 */
package com.hpplay.sdk.sink.mirror;

public class CodecUtils {
    public static final int NAL_AUD = 9;
    public static final int NAL_FILLER = 12;
    public static final int NAL_PPS = 8;
    public static final int NAL_SEI = 6;
    public static final int NAL_SLICE = 1;
    public static final int NAL_SLICE_DPA = 2;
    public static final int NAL_SLICE_DPB = 3;
    public static final int NAL_SLICE_DPC = 4;
    public static final int NAL_SLICE_IDR = 5;
    public static final int NAL_SPS = 7;
    public static byte[] mIFrame;
    public static byte[] mPps;
    public static byte[] mSps;

    /**
     * A 1 at index 2 means a three-byte start code, so the header is at index 3. Otherwise the
     * header is at index 4. For example, 00 00 00 01 67 gives 0x67 & 31 = 7, which is NAL_SPS.
     */
    public static int getFrameType(byte[] frame) {
        if (frame[2] == 1) {
            return frame[3] & 31;
        }
        return frame[4] & 31;
    }

    /**
     * Little-endian: {4, 3, 2, 1} becomes 0x01020304. intToBytes does the reverse.
     */
    public static int bytesToInt(byte[] src) {
        return (src[0] & 255) | ((src[1] & 255) << 8) | ((src[2] & 255) << 16) | ((src[3] & 255) << 24);
    }

    private static boolean isNalu(byte[] srcData, int start) {
        // Only four-byte 00 00 00 01 codes match, and the length check keeps index start + 3
        // inside the array.
        return srcData.length > start + 3 && srcData[start] == 0 && srcData[start + 1] == 0 && srcData[start + 2] == 0 && srcData[start + 3] == 1;
    }

    public static boolean copyFrame(byte[] frame, int end, int offset) {
        byte[] tempData = new byte[end - offset];
        System.arraycopy(frame, offset, tempData, 0, tempData.length);
        // Reads the type at index 4, which assumes a four-byte start code.
        switch (tempData[4] & 31) {
            case NAL_SLICE:
                return false;
            case NAL_SLICE_DPA:
                return false;
            case NAL_SLICE_DPB:
                return false;
            case NAL_SLICE_DPC:
                return false;
            case NAL_SLICE_IDR:
                // The IDR copy runs to the end of the whole buffer, not to end, so it includes any
                // units that follow. Returning true stops parseKeyFrame.
                mIFrame = new byte[frame.length - offset];
                System.arraycopy(frame, offset, mIFrame, 0, mIFrame.length);
                return true;
            case NAL_SEI:
                return false;
            case NAL_SPS:
                mSps = new byte[end - offset];
                System.arraycopy(tempData, 0, mSps, 0, mSps.length);
                return false;
            case NAL_PPS:
                mPps = new byte[end - offset];
                System.arraycopy(tempData, 0, mPps, 0, mPps.length);
                return false;
            case NAL_AUD:
                return false;
            default:
                return false;
        }
    }

    public static void parseKeyFrame(byte[] srcData) {
        int aduStart = -1;
        int i = 0;
        while (true) {
            if (i < srcData.length) {
                if (srcData[i] != 0 || !isNalu(srcData, i)) {
                    // At the last byte, the final unit goes from the last start code, or from 0 if
                    // none was found, to the buffer end. For example, with the SPS at 0, the PPS
                    // at 12 and the IDR at 20, the codes at 12 and 20 store the SPS and the PPS,
                    // and this branch stores the IDR.
                    if (srcData.length - 1 == i && copyFrame(srcData, srcData.length, aduStart == -1 ? 0 : aduStart)) {
                        return;
                    }
                } else {
                    if (aduStart > -1 && copyFrame(srcData, i, aduStart)) {
                        return;
                    }
                    aduStart = i;
                }
                i++;
            } else {
                return;
            }
        }
    }

    public static byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        src[3] = (byte) ((value >> 24) & 255);
        src[2] = (byte) ((value >> 16) & 255);
        src[1] = (byte) ((value >> 8) & 255);
        src[0] = (byte) (value & 255);
        return src;
    }
}
