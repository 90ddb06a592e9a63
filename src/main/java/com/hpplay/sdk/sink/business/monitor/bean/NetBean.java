/*
 * Takes a snapshot of the network when constructed. It reads the connection name and type, and for
 * types 1, 2 and 4 the BSSID of the current access point. It then sorts the scanned Wi-Fi list and
 * picks out the connected entry, plus the first few other networks in sorted order. getLevelDes
 * and getChannelDes turn a signal level or a channel into short Chinese labels for display.
 */
package com.hpplay.sdk.sink.business.monitor.bean;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.util.NetworkUtils;
import com.hpplay.sdk.sink.util.WifiBean;
import com.hpplay.sdk.sink.util.WifiUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetBean {
    public int netType = 0;
    public String connectName;
    public WifiBean connectWifiBean;
    public List<WifiBean> wifiBeans = new ArrayList<>();

    private List<WifiBean> wifiList;

    public NetBean(Context context) {
        connectName = NetworkUtils.getNetWorkName(context);
        netType = NetworkUtils.getNetType(context);
        String currentBSSID = null;
        // only these network types report a BSSID
        switch (netType) {
            case 1:
            case 2:
            case 4:
                currentBSSID = NetworkUtils.getWifiBSSID(context);
                break;
            default:
                break;
        }
        wifiList = WifiUtil.getWifiList(context);
        // The sort uses WifiBean's natural ordering and runs before selection, so the kept entries
        // are the first ones in that order.
        Collections.sort(wifiList);
        for (int i = 0; i < wifiList.size(); i++) {
            WifiBean wifiBean = wifiList.get(i);
            // When currentBSSID is null, an entry whose BSSID is also null matches, because
            // TextUtils.equals treats two nulls as equal.
            if (TextUtils.equals(wifiBean.wifiBSSID, currentBSSID)) {
                //sink 连接上的wifi
                connectWifiBean = wifiBean;
            } else {
                // Adding is allowed while size is at most 3. If a BSSID is known but its entry has
                // not been seen yet, the loop keeps going past three and keeps up to four other
                // networks.
                if (wifiBeans.size() <= 3) {
                    wifiBeans.add(wifiBean);
                }
                if (wifiBeans.size() >= 3 && (TextUtils.isEmpty(currentBSSID) || (!TextUtils.isEmpty(currentBSSID) && connectWifiBean != null))) {
                    break;
                }
            }
        }
    }

    /**
     * Values of -50 and above are labelled strong, -70 to -51 normal, and anything lower weak. For
     * example, -65 gives the normal label.
     */
    public String getLevelDes(int level) {
        if (level >= -50) {
            return "强";
        }
        if (level >= -70) {
            return "普通";
        }
        return "弱";
    }

    /**
     * Counts every scanned network on the channel, using the full list rather than only wifiBeans,
     * and returns the label plus "/" plus the count. For example, 3 networks give the good label
     * with "/3", and 0 gives an empty label, "/0".
     */
    public String getChannelDes(int channel) {
        if (wifiList == null) return "";
        int num = 0;
        for (WifiBean w : wifiList) {
            if (channel == w.channel) {
                num += 1;
            }
        }
        String cd = "";
        if (num > 10) {
            cd = "极度拥堵";
        } else if (num > 4) {
            cd = "拥堵";
        } else if (num > 1) {
            cd = "良好";
        } else if (num == 1) {
            cd = "极好";
        }
        return cd + "/" + num;
    }

}
