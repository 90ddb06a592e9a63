package com.hpplay.sdk.sink.feature;

/**
 * Network the app hands to the SDK through IServerConfig.onConfigNet; empty or non-positive
 * values fall back to what the SDK detects itself.
 */
public class NetworkBean {
    /**
     * netType: 0 not connected, 1 2.4G Wi-Fi, 2 5G Wi-Fi, 3 wired, 4 hotspot
     */
    public static final int NET_NONE = 0;
    public static final int NET_WIFI_24G = 1;
    public static final int NET_WIFI_5G = 2;
    public static final int NET_ETHERNET = 3;
    public static final int NET_HOTSPOT = 4;
    /**
     * netPubMode: how the service is published, multicast or unicast; negative means unset
     */
    public static final int NET_PUB_UNI = 1;
    public static final int NET_PUB_MULTI = 2;

    public String ip;
    public int netType;
    public String netName;
    public String wifiBSSID;
    public int netPubMode = -1;

    @Override
    public String toString() {
        return "NetworkBean{" +
                "ip='" + ip + '\'' +
                ", netType=" + netType +
                ", netName='" + netName + '\'' +
                ", wifiBSSID='" + wifiBSSID + '\'' +
                ", netPubMode=" + netPubMode +
                '}';
    }
}
