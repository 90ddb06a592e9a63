package com.hpplay.sdk.sink.dmp;

/**
 * A media server (DLNA DMS) found on the network; pass it to LelinkCast.browseDMPDeviceDir to list
 * its root folder.
 */
public class DeviceBean {
    /**
     * The device's UDN
     */
    public String id;
    public String name;
    /**
     * URL of the device description
     */
    public String location;
    /**
     * Control URL of its ContentDirectory service
     */
    public String controlUrl;

    @Override
    public String toString() {
        return "DeviceBean{id='" + id + "', name='" + name + "', location='" + location + "'}";
    }
}
