/*
 * Reports the current network's display name, a numeric type code and the Wi-Fi BSSID, taken first
 * from a server-supplied NetworkBean and otherwise from the system connectivity and Wi-Fi
 * services. refreshNetConfig copies that bean from the session's server config into shared static
 * state. Until it runs, or when there is no config, every getter queries the system directly. Each
 * getter falls back on its own when its bean field is empty or not positive, so one bean may
 * supply the name but not the type. Hotspot state and the 5 GHz check use hidden WifiManager and
 * WifiInfo methods through reflection.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.sdk.sink.feature.NetworkBean;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.lang.reflect.Method;
import java.util.List;

public class NetworkUtils2 {
    private static final String TAG = "NetWork";
    /**
     * Last bean read by refreshNetConfig; null means there is no server override. It is static, so
     * all callers share it.
     */
    private static NetworkBean netWorkBean = null;

    /**
     * Must be called again after the server config changes, because the getters never reload it.
     */
    public static void refreshNetConfig() {
        if (Session.getInstance().mServerConfig != null) {
            netWorkBean = Session.getInstance().mServerConfig.onConfigNet();
        } else {
            netWorkBean = null;
        }
    }

    public static NetworkBean getNetWorkBean() {
        return netWorkBean;
    }

    /**
     * Order of choice: a non-empty bean name first. If connected, it returns the wired label for
     * Ethernet or other types, or the SSID for Wi-Fi unless the SSID contains "unknown" or "0x".
     * If not connected, it returns the hotspot SSID. Otherwise, or on any exception, it returns
     * the error label. An empty SSID passes the filter and comes back as an empty name.
     */
    public static String getNetWorkName(Context context) {
        if (netWorkBean != null) {
            SinkLog.i(TAG, "getNetWorkName sNetWorkBean " + netWorkBean.netName);
            if (!TextUtils.isEmpty(netWorkBean.netName)) {
                return netWorkBean.netName;
            }
        }
        String wiredName = Resource.getString("key_wired_net");
        String errorName = Resource.getString("key_net_error");
        String netName;
        String wifiName;
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                String phoneType = networkInfo.getTypeName();
                netName = wiredName;
                if (phoneType.equalsIgnoreCase("Ethernet")) {
                    netName = wiredName;
                } else if (phoneType.equalsIgnoreCase("WIFI")) {
                    // 获取Wifi信息
                    wifiName = getWifiSsid(context);
                    if (!wifiName.contains("unknown") && !wifiName.contains("0x")) {
                        netName = wifiName;
                    }
                }
            } else {
                // Having no client connection can still mean this device hosts a hotspot, so the
                // hotspot's SSID is used as the name.
                netName = getWifiApSsid(context);
                if (TextUtils.isEmpty(netName)) {
                    netName = errorName;
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            netName = errorName;
        }
        return netName;
    }

    /**
     * 获取热点名称
     */
    private static String getWifiApSsid(Context context) {
        // Returns the hotspot configuration's SSID only while a hotspot is on. A failed reflective
        // call or a null configuration is caught and yields an empty string.
        if (isWifiApEnabled(context)) {
            try {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                Method method = wifiManager.getClass().getDeclaredMethod("getWifiApConfiguration");
                WifiConfiguration configuration = (WifiConfiguration) method.invoke(wifiManager);
                return configuration.SSID;
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return "";
    }

    /**
     * 是否打开热点
     */
    public static boolean isWifiApEnabled(Context context) {
        boolean isWifiApEnabled = false;
        try {
            // isWifiApEnabled is not public API, so it is looked up by name. Any failure,
            // including a missing method, reports false.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            Method method = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
            isWifiApEnabled = (Boolean) method.invoke(wifiManager);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return isWifiApEnabled;
    }

    /**
     * Type codes: 0 means not connected; 1 means Wi-Fi whose band check gave 0; 2 means Wi-Fi on 5
     * GHz or an unknown band; 3 means Ethernet, Wi-Fi with an unreadable SSID, or another type
     * with no hotspot; 4 means another type while a hotspot SSID exists. A bean type is used only
     * when it is positive. Each branch assigns netType as its last step, so an exception returns
     * 0.
     */
    public static int getNetType(Context context) {
        if (netWorkBean != null) {
            SinkLog.i(TAG, "getNetType sNetWorkBean " + netWorkBean.netType);
            if (netWorkBean.netType > 0) {
                return netWorkBean.netType;
            }
        }
        int netType = 0;
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                String phoneType = networkInfo.getTypeName();
                if (phoneType.equalsIgnoreCase("Ethernet")) {
                    // 以太网
                    netType = 3;
                } else if (phoneType.equalsIgnoreCase("WIFI")) {
                    // 获取Wifi网络信息
                    String wifiName = getWifiSsid(context);
                    if (wifiName.contains("unknown") || wifiName.contains("0x")) {
                        netType = 3;
                    } else {
                        // 判断Wifi网络是2.4G 5G
                        netType = getWifiBandType(context) == 0 ? 1 : 2;
                    }
                } else {
                    //热点
                    String wifiApSsid = getWifiApSsid(context);
                    if (TextUtils.isEmpty(wifiApSsid)) {
                        netType = 3;
                    } else {
                        netType = 4;
                    }
                }
            } else {
                // 未连接
                netType = 0;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return netType;
    }

    private static int getWifiBandType(Context context) {
        // Returns 1 for 5 GHz, 0 otherwise, and -1 when there is no WifiManager. From API 21 it
        // calls WifiInfo.is5GHz reflectively; if that throws, it falls back to matching scan
        // results by SSID.
        int type;
        WifiManager wifiManager = (WifiManager) context.getSystemService(
                Context.WIFI_SERVICE);
        if (wifiManager == null) {
            type = -1;
        } else {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    Class class1 = Class.forName(WifiInfo.class.getName());
                    Method method0 = class1.getDeclaredMethod("is5GHz");
                    boolean is5GHz = (Boolean) method0.invoke(info);
                    SinkLog.i(TAG, "true 5G");
                    type = is5GHz ? 1 : 0;
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                    SinkLog.i(TAG, "exception " + e.toString());
                    type = is5GBySsid(context);
                }

            } else {
                type = is5GBySsid(context);
            }
        }
        return type;
    }

    private static int is5GBySsid(Context context) {
        // Looks for the connected SSID among the latest scan results and returns 1 when a match
        // lies strictly between 4900 and 5900 MHz. For example, "Home" with a scan entry at 5180
        // MHz gives 1, and one at 2437 MHz leaves 0. Any exception, such as a missing scan list,
        // also gives 0.
        int type = 0;
        WifiManager wifiManager = (WifiManager) context.getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        try {
            String currentSsid = wifiInfo.getSSID();
            // From API 17 the SSID is normally wrapped in double quotes, so the first and last
            // characters are cut off. An SSID of two characters or fewer is left as it is.
            if (Build.VERSION.SDK_INT >= 17 && currentSsid != null && currentSsid.length() > 2) {
                currentSsid = currentSsid.substring(1, currentSsid.length() - 1);
            }
            List<ScanResult> scanResultList = wifiManager.getScanResults();

            for (ScanResult scanResult : scanResultList) {
                String ssid = scanResult.SSID;
                if (ssid.equals(currentSsid)) {
                    int frequency = scanResult.frequency;
                    if (frequency > 4900 && frequency < 5900) {
                        //success, current is 5.0G
                        type = 1;
                        // The first matching entry in the 5 GHz range settles the answer, so the
                        // loop stops there.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return type;
    }

    private static String getWifiSsid(Context context) {
        // Removes every double quote anywhere in the SSID, unlike is5GBySsid, which trims only the
        // ends. Returns an empty string when there is no WifiManager or no SSID.
        WifiManager wifiManager = (WifiManager) context.getSystemService(
                Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null && !TextUtils.isEmpty(info.getSSID())) {
            String ssid = info.getSSID();
            if (ssid.contains("\"")) {
                ssid = ssid.replace("\"", "");
            }
            return ssid;
        }
        return "";
    }

    public static String getWifiBssid(Context context) {
        // A non-empty bean BSSID wins. Otherwise the connected network's BSSID is returned as
        // WifiInfo gives it, or an empty string if the lookup throws.
        if (netWorkBean != null) {
            SinkLog.i(TAG, "getWifiBSSID sNetWorkBean " + netWorkBean.wifiBSSID);
            if (!TextUtils.isEmpty(netWorkBean.wifiBSSID)) {
                return netWorkBean.wifiBSSID;
            }
        }
        String wifiBssid;
        try {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            wifiBssid = wifiInfo.getBSSID();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            wifiBssid = "";
        }
        return wifiBssid;
    }
}
