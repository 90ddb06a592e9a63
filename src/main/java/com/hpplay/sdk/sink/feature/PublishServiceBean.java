/*
 * Holds a device code and name, and toString prints both.
 */
package com.hpplay.sdk.sink.feature;

public class PublishServiceBean {
    public String deviceCode;
    public String deviceName;

    @Override
    public String toString() {
        return "PublishServiceBean{deviceCode='" + deviceCode + "', deviceName='" + deviceName + "'}";
    }
}
