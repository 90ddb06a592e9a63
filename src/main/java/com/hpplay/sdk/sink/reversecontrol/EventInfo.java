package com.hpplay.sdk.sink.reversecontrol;

import com.hpplay.sdk.sink.util.Utils;

/**
 * One gesture event of a reverse-control message: the event type byte followed by the x and y of
 * the event as floats, 9 bytes as RcEventInfo.EVENT_INFO_SIZE gives.
 */
public class EventInfo {
    private final float x;
    private final float y;
    private final int eventType;

    public EventInfo(float x, float y, int eventType) {
        this.x = x;
        this.y = y;
        this.eventType = eventType;
    }

    public byte[] toBytes() {
        byte[] bytes = new byte[RcEventInfo.EVENT_INFO_SIZE];
        bytes[0] = (byte) eventType;
        System.arraycopy(Utils.float2byte(x), 0, bytes, 1, 4);
        System.arraycopy(Utils.float2byte(y), 0, bytes, 5, 4);
        return bytes;
    }

    public String describe() {
        return "EventInfo{x=" + x + ", y=" + y + ", eventType=" + eventType + '}';
    }
}
