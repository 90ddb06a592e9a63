/*
 * Packs the three floats into a 12-byte record, x at offset 0, y at 4 and z at 8, each converted
 * by Utils.float2byte; RcEventInfo copies exactly these 12 bytes.
 */
package com.hpplay.sdk.sink.reversecontrol;

import com.hpplay.sdk.sink.util.Utils;

public class ScaleInfo {
    private final float x;
    private final float y;
    private final float z;

    public ScaleInfo(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public byte[] toBytes() {
        byte[] bytes = new byte[12];
        System.arraycopy(Utils.float2byte(x), 0, bytes, 0, 4);
        System.arraycopy(Utils.float2byte(y), 0, bytes, 4, 4);
        System.arraycopy(Utils.float2byte(z), 0, bytes, 8, 4);
        return bytes;
    }
}
