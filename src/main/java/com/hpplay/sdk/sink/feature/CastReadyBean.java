package com.hpplay.sdk.sink.feature;

/**
 * A cast about to start, handed to ICastReadyCallback.
 */
public class CastReadyBean {
    /**
     * 500: local cast, 501: cloud mirror
     */
    public int castType;
    public int protocol;
    public Object playInfo;

    @Override
    public String toString() {
        return "CastReadyBean{castType=" + castType + ", protocol=" + protocol + ", playInfo=" + playInfo + '}';
    }
}
