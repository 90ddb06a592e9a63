package com.hpplay.sdk.sink.api;

/**
 * A message from the cloud (IM) channel handed to IMMsgCallback.
 */
public class IMMsgBean {
    public long opt;
    public String message;

    @Override
    public String toString() {
        return "IMMsgBean{opt=" + opt + ", message='" + message + "'}";
    }
}
