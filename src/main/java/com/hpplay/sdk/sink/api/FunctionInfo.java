package com.hpplay.sdk.sink.api;

/**
 * A cloud-enabled feature (1 USB mirror, 2 Ding mirror), read with getOption.
 */
public class FunctionInfo {
    public String functionId;
    public String functionName;
    /**
     * 1: available
     */
    public int isavailable;
    public String notice;

    @Override
    public String toString() {
        return "FunctionInfo{functionId='" + functionId + "', functionName='" + functionName
                + "', isavailable=" + isavailable + ", notice='" + notice + "'}";
    }
}
