/*
 * Takes a snapshot of the device's network: the local address, a channel index, the scan entry
 * whose BSSID matches the connected one, and a short list of other scan results kept in sorted
 * order. The constructor fills every field once. The scan results stay in the object so that
 * channelCongestion can later count access points on a given channel. signalStrength is a pure
 * mapping from a signal level to a strength label.
 */
package com.hpplay.sdk.sink.business.monitor.bean;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.util.NetworkUtil2;
import com.hpplay.sdk.sink.util.WifiBean;
import com.hpplay.sdk.sink.util.WifiScanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetBean
{
    public String localAddress;
    //wifiBean为当前连接的wifi
    public WifiBean connectedWifi;
    public int channelIndex = 0;
    public List<WifiBean> wifiList = new ArrayList<>();

    private List<WifiBean> scanResults;

    public NetBean(Context context) {
        localAddress = NetworkUtil2.getLocalAddress(context);
        channelIndex = NetworkUtil2.getChannelIndex(context);
        String connectedBSSID = null;
        // The connected BSSID is only looked up for channel index 1, 2 or 4; otherwise it stays
        // null.
        if (channelIndex == 1 || channelIndex == 2 || channelIndex == 4) {
            connectedBSSID = NetworkUtil2.getConnectedBSSID(context);
        }
        scanResults = WifiScanner.getScanResults(context);
        // Sorting uses WifiBean's own ordering, so the kept neighbours are the first ones in that
        // order.
        Collections.sort(scanResults);
        for (int i = 0; i < scanResults.size(); i++) {
            WifiBean wifiBean = scanResults.get(i);
            if (TextUtils.equals(wifiBean.wifiBSSID, connectedBSSID)) {
                connectedWifi = wifiBean;
            } else {
                // Only entries from size 0 to 3 are added, so the list holds at most 4. With no
                // connected BSSID the loop stops at 3; while the connected entry is still unfound,
                // one more is added, giving 4.
                if (wifiList.size() <= 3) {
                    wifiList.add(wifiBean);
                }
                if (wifiList.size() >= 3) {
                    if (TextUtils.isEmpty(connectedBSSID)) {
                        break;
                    } else if (!TextUtils.isEmpty(connectedBSSID) && connectedWifi != null) {
                        break;
                    }
                }
            }
        }
    }


    /**
     * Counts scanned access points on the channel and labels the load: over 10 is extremely
     * congested, 5 to 10 congested, 2 to 4 good, 1 excellent, and 0 leaves the label empty. For
     * example, 6 gives "拥堵/6" and 0 gives "/0".
     */
    public String channelCongestion(int channel) {
        if (scanResults == null) {
            return "";
        }
        int counter = 0;
        for (WifiBean wifiBean : scanResults) {
            if (channel == wifiBean.channel) {
                counter++;
            }
        }
        String level = "";
        if (counter > 10) {
            level = "极度拥堵";
        } else if (counter > 4) {
            level = "拥堵";
        } else if (counter > 1) {
            level = "良好";
        } else if (counter == 1) {
            level = "极好";
        }
        return level + "/" + counter;
    }

    /**
     * A level of -50 or higher is strong and -70 to -51 is normal; anything lower is weak. For
     * example, -65 gives "普通".
     */
    public String signalStrength(int level) {
        if (level >= -50) {
            return "强";
        } else if (level >= -70) {
            return "普通";
        } else {
            return "弱";
        }
    }
}
