/*
 * Copies the fields of one Wi-Fi ScanResult into a plain object, derives its channel, and orders
 * such objects by signal strength.
 */
package com.hpplay.sdk.sink.util;

import android.net.wifi.ScanResult;
import android.os.Build;

public class WifiBean implements Comparable<WifiBean> {
    public String wifiSSID;
    public String wifiBSSID;
    private String capabilities;
    private int frequency;
    public int level;
    public long timestamp;
    private int channelWidth;
    public int channel;

    public WifiBean(ScanResult scanResult) {
        this.wifiSSID = scanResult.SSID;
        this.wifiBSSID = scanResult.BSSID;
        this.capabilities = scanResult.capabilities;
        frequency = scanResult.frequency;
        level = scanResult.level;
        // channelWidth and timestamp exist only from the checked API levels, so on older devices
        // they keep their default of 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            channelWidth = scanResult.channelWidth;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            timestamp = scanResult.timestamp;
        }
        // The channel is derived from the frequency copied above.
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

    @Override
    public int compareTo(WifiBean o) {
        // Sorts in descending level order. A level of -40 compares before -70, so after sorting
        // the strongest signal comes first, and equal levels return 0.
        return this.level > o.level ? -1 : (this.level == o.level ? 0 : 1);
    }
}
