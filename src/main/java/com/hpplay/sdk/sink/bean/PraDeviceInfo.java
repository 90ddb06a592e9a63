package com.hpplay.sdk.sink.bean;

/**
 * One ip and mac pair of the local arp table.
 */
public class PraDeviceInfo {
    public String ip;
    public String mac;
}
