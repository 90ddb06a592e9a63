/*
 * Gathers the nearby Wi-Fi networks from the last scan into WifiBean objects, and maps a frequency
 * number to a channel number. scanWifiList reads WifiManager's stored scan results, drops entries
 * with an empty SSID and keeps one bean per SSID-and-capabilities pair. getChannelByFrequency is a
 * separate lookup that returns -1 and logs when a frequency is not in its table. Both methods are
 * static and keep no state between calls.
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
    private final static String TAG = "WifiUtil";

    /**
     * Returns a list that is never null: it is empty when there are no results, and partly filled
     * when an exception stops the loop. Beans keep the order of the first occurrences in the scan
     * results.
     */
    public static List<WifiBean> scanWifiList(Context context) {
        List<WifiBean> list = new ArrayList<>();
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // getScanResults returns the results of the most recent scan and does not start a new
            // one, so the list can be stale or empty.
            List<ScanResult> scanResults = wifiManager.getScanResults();
            if (scanResults != null && scanResults.size() > 0) {
                HashMap<String, Integer> wifiMap = new HashMap<>();
                WifiBean wifiBean;
                for (int i = 0; i < scanResults.size(); i++) {
                    ScanResult scanResult = scanResults.get(i);
                    // Results with an empty SSID are skipped. A null SSID would throw here, and
                    // the catch below would then return the beans collected so far.
                    if (!scanResult.SSID.isEmpty()) {
                        // Results are deduplicated by SSID plus capabilities. For example, "Home"
                        // seen twice with the same capabilities string gives one bean, the first
                        // one found. "Home" with two different capabilities strings gives two
                        // beans.
                        String key = scanResult.SSID + " " + scanResult.capabilities;
                        // Only the key matters here. The stored index is not read again in this
                        // method.
                        if (!wifiMap.containsKey(key)) {
                            wifiMap.put(key, i);
                            wifiBean = new WifiBean(scanResult);
                            list.add(wifiBean);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure is only logged, for example a null service or a missing permission. The
            // caller cannot tell it apart from an empty scan.
            SinkLog.w(TAG, e);
        }
        return list;
    }

    /**
     * Exact-match lookup from frequency to channel number. For example, 2437 gives 6 and 5745
     * gives 149. Any value not listed, including nearby but unequal values, gives -1.
     */
    public static int getChannelByFrequency(int frequency) {
        int result = -1;
        switch (frequency) {
            case 2412:
                result = 1;
                break;
            case 2417:
                result = 2;
                break;
            case 2422:
                result = 3;
                break;
            case 2427:
                result = 4;
                break;
            case 2432:
                result = 5;
                break;
            case 2437:
                result = 6;
                break;
            // These cases share a result, so 2442 and 5035 both return 7. The same holds for the
            // other paired cases down to 5060.
            case 2442:
            case 5035:
                result = 7;
                break;
            case 2447:
            case 5040:
                result = 8;
                break;
            case 2452:
            case 5045:
                result = 9;
                break;
            case 2457:
                result = 10;
                break;
            case 2462:
            case 5055:
                result = 11;
                break;
            case 2467:
            case 5060:
                result = 12;
                break;
            case 2472:
                result = 13;
                break;
            case 2484:
                result = 14;
                break;
            case 5080:
                result = 16;
                break;
            case 5170:
                result = 34;
                break;
            case 4915:
                result = 183;
                break;
            case 5180:
                result = 36;
                break;
            case 4920:
                result = 184;
                break;
            case 5190:
                result = 38;
                break;
            case 4925:
                result = 185;
                break;
            case 5200:
                result = 40;
                break;
            case 4935:
                result = 187;
                break;
            case 5210:
                result = 42;
                break;
            case 4940:
                result = 188;
                break;
            case 5220:
                result = 44;
                break;
            case 4945:
                result = 189;
                break;
            case 5230:
                result = 46;
                break;
            case 4960:
                result = 192;
                break;
            case 5240:
                result = 48;
                break;
            case 4980:
                result = 196;
                break;
            case 5260:
                result = 52;
                break;
            case 5280:
                result = 56;
                break;
            case 5300:
                result = 60;
                break;
            case 5320:
                result = 64;
                break;
            case 5500:
                result = 100;
                break;
            case 5520:
                result = 104;
                break;
            case 5540:
                result = 108;
                break;
            case 5560:
                result = 112;
                break;
            case 5580:
                result = 116;
                break;
            case 5600:
                result = 120;
                break;
            case 5620:
                result = 124;
                break;
            case 5640:
                result = 128;
                break;
            case 5660:
                result = 132;
                break;
            case 5680:
                result = 136;
                break;
            case 5700:
                result = 140;
                break;
            case 5745:
                result = 149;
                break;
            case 5765:
                result = 153;
                break;
            case 5785:
                result = 157;
                break;
            case 5805:
                result = 161;
                break;
            case 5825:
                result = 165;
                break;
            default:
                break;
        }
        // -1 is the only failure signal. It is logged at info level and returned unchanged, so
        // callers must check for it before using the channel.
        if (result == -1) {
            SinkLog.i(TAG, "getChannelByFrequency failed:  " + frequency + "/" + result);
        }
        return result;
    }
}
