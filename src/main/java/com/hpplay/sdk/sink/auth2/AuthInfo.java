/*
 * Holds one authorization entry: a key, a name and limits; limitTime starts at -1, not 0.
 */
package com.hpplay.sdk.sink.auth2;

public class AuthInfo {
    public String key;
    public String name;
    public int limitTime = -1;
    public int limitDeviceNum;
    public int limitDeviceStatus;
}
