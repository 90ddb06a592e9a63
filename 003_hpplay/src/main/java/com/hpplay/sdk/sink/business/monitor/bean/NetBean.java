/*
 * Takes a one-time Wi-Fi snapshot at construction. It keeps the connected access point, up to four
 * other scanned networks and the full scan list. It also labels signal strength and per-channel
 * congestion for display.
 */
package com.hpplay.sdk.sink.business.monitor.bean;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.util.NetworkUtils2;
import com.hpplay.sdk.sink.util.WifiBean;
import com.hpplay.sdk.sink.util.WifiUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetBean {

    public int frequencyBand = 0;
    public WifiBean connectedWifi;
    public List<WifiBean> nearbyWifis = new ArrayList<WifiBean>();
    public String networkName;
    private List<WifiBean> allWifis;

    public NetBean(Context context) {
        networkName = NetworkUtils2.getNetWorkName(context);
        frequencyBand = NetworkUtils2.getNetType(context);
        String bssid = null;
        // Only network types 1, 2 and 4 are looked up for a BSSID; otherwise bssid stays null.
        if (frequencyBand == 1
                || frequencyBand == 2
                || frequencyBand == 4) {
            bssid = NetworkUtils2.getWifiBssid(context);
        }
        allWifis = WifiUtil.scanWifiList(context);
        Collections.sort(allWifis);
        for (int i = 0; i < allWifis.size(); i++) {
            WifiBean wifiBean = allWifis.get(i);
            if (TextUtils.equals(wifiBean.wifiBSSID, bssid)) {
                connectedWifi = wifiBean;
            } else {
                // Because the add test is "<= 3", a fourth network is added when the loop must
                // continue to find the connected one; with no BSSID, the loop stops at three.
                if (nearbyWifis.size() <= 3) {
                    nearbyWifis.add(wifiBean);
                }
                // stop once enough nearby networks are collected and the connected one is known (or there is none)
                if (nearbyWifis.size() >= 3) {
                    if (TextUtils.isEmpty(bssid)) {
                        break;
                    } else if (!TextUtils.isEmpty(bssid) && connectedWifi != null) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Counts every scanned network on the channel, the connected one included. More than 10 is
     * very congested, 5–10 congested, 2–4 good and 1 excellent, while 0 gives an empty label. For
     * example, 6 networks gives "拥堵/6".
     */
    public String getChannelCongestion(int channel) {
        if (allWifis == null) {
            return "";
        }
        int channelCount = 0;
        for (WifiBean wifiBean : allWifis) {
            if (channel == wifiBean.channel) {
                channelCount++;
            }
        }
        String sign = "";
        if (channelCount > 10) {
            sign = "极度拥堵";
        } else if (channelCount > 4) {
            sign = "拥堵";
        } else if (channelCount > 1) {
            sign = "良好";
        } else if (channelCount == 1) {
            sign = "极好";
        }
        return sign + "/" + channelCount;
    }

    /**
     * RSSI of -50 or more is strong, -51 to -70 is normal and below that weak; for example, -65
     * gives "普通".
     */
    public String getSignalQuality(int level) {
        String sign;
        if (level >= -50) {
            sign = "强";
        } else if (level >= -70) {
            sign = "普通";
        } else {
            sign = "弱";
        }
        return sign;
    }
}
