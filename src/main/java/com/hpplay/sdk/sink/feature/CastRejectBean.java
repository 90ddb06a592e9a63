package com.hpplay.sdk.sink.feature;

/**
 * A cast the receiver refused: 1 not allowed by the config, 2 not playable.
 */
public class CastRejectBean {
    public int rejectType;

    @Override
    public String toString() {
        return "CastRejectBean{rejectType=" + rejectType + '}';
    }
}
