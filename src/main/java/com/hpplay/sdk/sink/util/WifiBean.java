/*
 * Snapshot of one Wi-Fi scan result that copies the fields callers need and derives a channel
 * number from the frequency through WifiUtil. Sorting a list of these puts the strongest signal
 * first.
 */
package com.hpplay.sdk.sink.util;

import android.net.wifi.ScanResult;
import android.os.Build;

public class WifiBean implements Comparable<WifiBean> {
    public String wifiSSID;
    public String wifiBSSID;
    private String capabilities;
    private int frequency;
    public int level;//dBm
    private int channelWidth;
    public long timestamp;/// <summary>
    /// 通道
    /// </summary>
    public int channel;

    /**
     * Fields newer than the running API level stay 0: channelWidth needs API 23 and timestamp
     * needs API 17.
     */
    public WifiBean(ScanResult wifi) {
        wifiSSID = wifi.SSID;
        wifiBSSID = wifi.BSSID;
        capabilities = wifi.capabilities;
        frequency = wifi.frequency;
        level = wifi.level;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            channelWidth = wifi.channelWidth;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            timestamp = wifi.timestamp;
        }
        channel = WifiUtil.getChannelByFrequency(frequency);
    }

    @Override
    public String toString() {
        return "WifiBean{" +
                "wifiSSID='" + wifiSSID + '\'' +
                ", frequency=" + frequency +
                ", level=" + level +
                ", channel=" + channel +
                '}';
    }

    /**
     * Reversed arguments give descending order, so a bean at -40 dBm sorts before one at -70 dBm.
     */
    @Override
    public int compareTo(WifiBean o) {
        // strongest signal first
        return Integer.compare(o.level, level);
    }
}
