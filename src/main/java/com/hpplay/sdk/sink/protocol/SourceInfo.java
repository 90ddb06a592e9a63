package com.hpplay.sdk.sink.protocol;

/**
 * A sender asking to connect, handed by the native server to Bridge.isLocalUserDenied.
 */
public class SourceInfo {
    public String sourceUid;
    public String sourceIp;

    @Override
    public String toString() {
        return "SourceInfo{sourceUid='" + sourceUid + "', sourceIp='" + sourceIp + "'}";
    }
}
