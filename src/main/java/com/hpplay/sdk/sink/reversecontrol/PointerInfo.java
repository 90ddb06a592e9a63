/*
 * An immutable sample of one touch pointer: position as X and Y ratios, an action code, the active
 * pointer id and this pointer's id. It serializes to a fixed 11-byte record. isSameAs, computeHash
 * and describe compare, hash and print these fields. They do not override equals, hashCode or
 * toString, so Java collections still use identity.
 */
package com.hpplay.sdk.sink.reversecontrol;

import com.hpplay.sdk.sink.util.Utils;

public class PointerInfo {
    private final float ratioX;
    private final float ratioY;
    private final int actionType;
    private final int activePointerId;
    private final int pointerId;
    private static final int ACTION_OFFSET = 8;
    private static final int ACTIVE_POINTER_OFFSET = 9;
    private static final int POINTER_OFFSET = 10;

    public PointerInfo(float ratioX, float ratioY, int actionType, int activePointerId, int pointerId) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        this.actionType = actionType;
        this.activePointerId = activePointerId;
        this.pointerId = pointerId;
    }

    /**
     * Bytes 0–3 hold ratioX and 4–7 hold ratioY, in the byte order Utils.float2byte produces.
     * Bytes 8–10 hold the three ints cast to one byte each, so values above 127 wrap, for example
     * 200 is stored as -56.
     */
    public byte[] toBytes() {
        byte[] result = new byte[11];

        System.arraycopy(Utils.float2byte(ratioX), 0, result, 0, 4);
        System.arraycopy(Utils.float2byte(ratioY), 0, result, 4, 4);

        result[ACTION_OFFSET] = (byte) actionType;
        result[ACTIVE_POINTER_OFFSET] = (byte) activePointerId;
        result[POINTER_OFFSET] = (byte) pointerId;

        return result;
    }

    public boolean isSameAs(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        PointerInfo that = (PointerInfo) obj;

        // Float.compare treats NaN as equal to NaN and tells 0.0 from -0.0, unlike ==.
        return !((Float.compare(that.ratioX, ratioX) != 0)
                || (Float.compare(that.ratioY, ratioY) != 0)
                || (actionType != that.actionType)
                || (activePointerId != that.activePointerId)
                || (pointerId != that.pointerId));
    }

    public int computeHash() {
        // For actionType 1 and both pointer ids 0, the int part is (961 + 0) * 31 + 0 = 29791. The
        // raw bit patterns of both ratios are then added.
        return (actionType * 31 * 31 + activePointerId) * 31 + pointerId
                + Float.floatToIntBits(ratioX) + Float.floatToIntBits(ratioY);
    }

    public String describe() {
        return "PointerInfo{" +
                "ratioX=" + ratioX +
                ", ratioY=" + ratioY +
                ", actionType=" + actionType +
                ", activePointerId=" + activePointerId +
                ", pointerId=" + pointerId +
                '}';
    }

}
