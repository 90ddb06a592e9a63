/*
 * Builds the binary reverse-control frame for one event. Each frame is a 4-byte header (two 0x7f
 * bytes, the flag, the payload length) followed by pointer records, an event record optionally
 * followed by pointer records, or a scale record. The factory methods fix the flag and which parts
 * are present, and toBytes picks the encoder from the flag.
 */
package com.hpplay.sdk.sink.reversecontrol;

import java.util.ArrayList;

public class RcEventInfo {
    public static final String TAG = "RcEventInfo";
    /**
     * Each pointer record is 11 bytes, an event record 9 and a scale record 12; every encoder
     * sizes its array from these.
     */
    static final int POINTER_INFO_SIZE = 4 + 1 + 2 + 2 + 2;
    static final int EVENT_INFO_SIZE = 1 + 4 + 4;
    static final int SCALE_INFO_SIZE = 4 + 4 + 4;
    private static final int HEADER_SIZE = 4;
    private static final int FLAG_UNUSED_2 = 2;
    private static final int FLAG_UNUSED_3 = 3;
    private static final int FLAG_POINTERS = 0;
    private static final int FLAG_EVENT = 1;
    private static final int FLAG_SCALE = 2;

    private final int flag;
    private final ArrayList<PointerInfo> pointerInfos;
    private final EventInfo eventInfo;
    private final ScaleInfo scaleInfo;

    public RcEventInfo(int flag, ArrayList<PointerInfo> pointerInfos, EventInfo eventInfo, ScaleInfo scaleInfo) {
        this.flag = flag;
        this.pointerInfos = pointerInfos;
        this.eventInfo = eventInfo;
        this.scaleInfo = scaleInfo;
    }

    public static RcEventInfo ofPointers(ArrayList<PointerInfo> pointerInfos) {
        return new RcEventInfo(FLAG_POINTERS, pointerInfos, null, null);
    }

    public static RcEventInfo ofEvent(EventInfo eventInfo) {
        return new RcEventInfo(FLAG_EVENT, null, eventInfo, null);
    }

    public static RcEventInfo ofScale(ScaleInfo scaleInfo) {
        return new RcEventInfo(FLAG_SCALE, null, null, scaleInfo);
    }

    public static RcEventInfo ofPointersAndEvent(ArrayList<PointerInfo> pointerInfos, EventInfo eventInfo) {
        // Uses the event flag, so toBytes goes to eventBytes, which appends the pointer records
        // after the event record.
        return new RcEventInfo(FLAG_EVENT, pointerInfos, eventInfo, null);
    }

    public byte[] toBytes() {
        if (flag == FLAG_POINTERS) {
            return pointersBytes();
        } else if (flag == FLAG_EVENT) {
            return eventBytes();
        } else {
            return scaleBytes();
        }
    }

    private byte[] pointersBytes() {
        // Returns null when the list is missing; an empty list gives a 4-byte header with length
        // 0.
        if (pointerInfos == null) return null;
        byte[] bytes = new byte[HEADER_SIZE + pointerInfos.size() * POINTER_INFO_SIZE];
        bytes[0] = 0x7f;
        bytes[1] = 0x7f;
        bytes[2] = (byte) flag;
        // Example: two pointers give a 26-byte array with 22 in byte 3; each PointerInfo.toBytes
        // must return exactly POINTER_INFO_SIZE bytes or the copies misalign or overrun.
        bytes[3] = (byte) (pointerInfos.size() * POINTER_INFO_SIZE);
        for (int i = 0; i < pointerInfos.size(); i++) {
            byte[] ps = pointerInfos.get(i).toBytes();
            System.arraycopy(ps, 0, bytes, HEADER_SIZE + i * ps.length, ps.length);
        }
        return bytes;
    }

    private byte[] eventBytes() {
        if (eventInfo == null) return null;
        int len = HEADER_SIZE + EVENT_INFO_SIZE;
        if (pointerInfos != null) len += pointerInfos.size() * POINTER_INFO_SIZE;
        byte[] out = new byte[len];
        out[0] = 0x7f;
        out[1] = 0x7f;
        out[2] = (byte) flag;
        // Example: an event with two pointers gives 4 + 9 + 22 = 35 bytes, and byte 3 holds 31.
        out[3] = (byte) (out.length - 4);
        byte[] eventData = eventInfo.toBytes();
        // Copies only the first EVENT_INFO_SIZE bytes, so eventInfo.toBytes must return at least
        // that many.
        System.arraycopy(eventData, 0, out, HEADER_SIZE, EVENT_INFO_SIZE);
        if (pointerInfos != null) {
            for (int i = 0; i < pointerInfos.size(); i++) {
                byte[] ps = pointerInfos.get(i).toBytes();
                System.arraycopy(ps, 0, out, HEADER_SIZE + EVENT_INFO_SIZE + i * ps.length, ps.length);
            }
        }
        return out;
    }

    private byte[] scaleBytes() {
        if (scaleInfo == null) return null;
        int len = HEADER_SIZE + SCALE_INFO_SIZE;
        byte[] out = new byte[len];
        out[0] = 0x7f; // Protocol header byte 1
        out[1] = 0x7f; // Protocol header byte 2
        out[2] = (byte) flag;
        out[3] = (byte) (out.length - 4); // Length of the data payload
        byte[] scaleData = scaleInfo.toBytes();
        System.arraycopy(scaleData, 0, out, HEADER_SIZE, SCALE_INFO_SIZE);
        return out;
    }


    public boolean sameAs(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Only pointer-only frames can compare equal by content, through the lists' element-wise
        // equals; every other pair of distinct objects is unequal.
        if (pointerInfos != null && flag == FLAG_POINTERS && ((RcEventInfo) o).flag == FLAG_POINTERS) {
            return pointerInfos.equals(((RcEventInfo) o).pointerInfos);
        }
        return false;
    }

    public int identityHash() {
        // Object's identity hash, independent of the content compared by sameAs.
        return super.hashCode();
    }

    public String describe() {
        return "RcEventInfo{" +
                "flag=" + flag +
                ", pointerInfos=" + pointerInfos +
                ", eventInfo=" + (eventInfo == null ? null : eventInfo.describe()) +
                ", scaleInfo=" + scaleInfo +
                '}';
    }
}
