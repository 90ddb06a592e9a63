/*
 * Reads the Wi-Fi manager's cached scan results, turns them into WifiBean objects, and maps scan
 * frequencies to channel numbers. getWifiList filters and deduplicates the raw results in scan
 * order and builds each bean through its constructor, which in turn calls getChannelByFrequency.
 * Neither method starts a new scan or sorts, so callers that want strongest-first order can sort
 * the returned list by WifiBean's natural ordering.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WifiUtil {
    private static final String TAG = "WifiUtil";

    /**
     * Never returns null: for a null or empty scan list, or after any exception, the caller gets
     * whatever beans were collected so far, possibly none.
     */
    public static List<WifiBean> getWifiList(Context mContext) {
        List<WifiBean> wifiList = new ArrayList<WifiBean>();
        try {
            WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> mScanResult = mWifiManager.getScanResults();
            if (mScanResult != null && mScanResult.size() > 0) {
                HashMap hm = new HashMap();
                for (int i = 0; i < mScanResult.size(); i++) {
                    ScanResult result = mScanResult.get(i);
                    // Networks that broadcast no name report an empty SSID, and they are dropped
                    // before deduplication.
                    if (result.SSID.isEmpty()) {
                        continue;
                    }
                    // Entries that share both name and capabilities collapse to the first one
                    // seen, so two 'Home' radios with equal capabilities give one bean, while an
                    // open 'Home' and a WPA2 'Home' give two.
                    String key = result.SSID + " " + result.capabilities;
                    if (!hm.containsKey(key)) {
                        hm.put(key, i);
                        wifiList.add(new WifiBean(result));
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return wifiList;
    }


    // Maps a frequency in MHz to its channel number, -1 if unknown
    public static int getChannelByFrequency(int frequency) {
        // Lookup is by exact MHz value. On 2.4 GHz, 2412 gives channel 1 and each 5 MHz step adds
        // one, so 2437 gives 6, while 2484 gives 14. Some 5 GHz values fall through to a 2.4 GHz
        // return, so 5035 returns 7 just as 2442 does.
        switch (frequency) {
            //2.4G
            case 2412:
                return 1;
            case 2417:
                return 2;
            case 2422:
                return 3;
            case 2427:
                return 4;
            case 2432:
                return 5;
            case 2437:
                return 6;
            case 2442:
            case 5035:
                return 7;
            case 2447:
            case 5040:
                return 8;
            case 2452:
            case 5045:
                return 9;
            case 2457:
                return 10;
            case 2462:
            case 5055:
                return 11;
            case 2467:
            case 5060:
                return 12;
            case 2472:
                return 13;
            case 2484:
                return 14;
            //4.9G
            case 4915:
                return 183;
            case 4920:
                return 184;
            case 4925:
                return 185;
            case 4935:
                return 187;
            case 4940:
                return 188;
            case 4945:
                return 189;
            case 4960:
                return 192;
            case 4980:
                return 196;
            //GHz5
            case 5080:
                return 16;
            case 5170:
                return 34;
            case 5180:
                return 36;
            case 5190:
                return 38;
            case 5200:
                return 40;
            case 5210:
                return 42;
            case 5220:
                return 44;
            case 5230:
                return 46;
            case 5240:
                return 48;
            case 5260:
                return 52;
            case 5280:
                return 56;
            case 5300:
                return 60;
            case 5320:
                return 64;
            case 5500:
                return 100;
            case 5520:
                return 104;
            case 5540:
                return 108;
            case 5560:
                return 112;
            case 5580:
                return 116;
            case 5600:
                return 120;
            case 5620:
                return 124;
            case 5640:
                return 128;
            case 5660:
                return 132;
            case 5680:
                return 136;
            case 5700:
                return 140;
            case 5745:
                return 149;
            case 5765:
                return 153;
            case 5785:
                return 157;
            case 5805:
                return 161;
            case 5825:
                return 165;
            default:
                break;
        }
        // Any value not listed, such as 5000 or an off-grid 2415, is logged and returned as -1,
        // which WifiBean then stores as its channel.
        SinkLog.i(TAG, "getChannelByFrequency failed:  " + frequency + "/" + -1);
        return -1;
    }
}
