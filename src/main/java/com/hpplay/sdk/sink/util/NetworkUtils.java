/*
 * Reports the sink's current network name, network type code and Wi-Fi BSSID. Each public getter
 * first checks a NetworkBean taken from the server config by updateAppNetWorkBean and returns its
 * value when set. Otherwise it queries ConnectivityManager and WifiManager. Wi-Fi SSID and BSSID
 * read from the system are cached in Preference under key_wifi_ssid and key_wifi_bssid, and later
 * calls return the cached value instead. Hotspot state, hotspot configuration and the 5 GHz flag
 * on newer platforms are read by reflection on hidden framework methods, with failures logged and
 * turned into fallbacks.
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
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.lang.reflect.Method;
import java.util.List;

public class NetworkUtils {

    private static final String TAG = "NetWork";
    // cp 获取网络信息
    private static NetworkBean sNetWorkBean;

    /**
     * 从服务配置更新网络信息
     */
    public static void updateAppNetWorkBean() {
        // The override is replaced on each call; a missing server config clears it, so values from
        // an earlier config are not reused.
        if (Session.getInstance().mServerConfig != null) {
            sNetWorkBean = Session.getInstance().mServerConfig.onConfigNet();
        } else {
            sNetWorkBean = null;
        }
    }

    public static NetworkBean getNetWorkBean() {
        return sNetWorkBean;
    }

    /**
     * 获取网络名称，无网络返回网络错误文案
     */
    public static String getNetWorkName(Context context) {
        // A bean whose netName is empty does not short-circuit; control falls through to the
        // system lookup.
        if (sNetWorkBean != null) {
            SinkLog.i(TAG, "getNetWorkName sNetWorkBean " + sNetWorkBean.netName);
            if (!TextUtils.isEmpty(sNetWorkBean.netName)) {
                return sNetWorkBean.netName;
            }
        }
        String wired = Resource.getString("key_wired_net");
        String netError = Resource.getString("key_net_error");
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connManager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                String typeName = info.getTypeName();
                if (typeName.equalsIgnoreCase("Ethernet")) {
                    return wired;
                }
                if (typeName.equalsIgnoreCase("WIFI")) {
                    String ssid = getWifiSSID(context);
                    // An SSID containing "unknown" or "0x" is treated as unusable and labelled
                    // wired, the same case getNetType reports as 3. The SSID may come from the
                    // Preference cache rather than the live connection.
                    if (ssid.contains("unknown") || ssid.contains("0x")) {
                        return wired;
                    } else {
                        return ssid;
                    }
                }
                // Any other connected type, such as mobile data, is labelled wired too.
                return wired;
            }
            // Reached only when no active network is connected; a running hotspot's SSID is shown
            // instead of the error text.
            String apName = getAPName(context);
            if (!TextUtils.isEmpty(apName)) {
                return apName;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return netError;
        }
        return netError;
    }

    /**
     * Returns the hotspot SSID through the hidden getWifiApConfiguration, or "" when the hotspot
     * is off or reflection fails, so callers only test for emptiness.
     */
    private static String getAPName(Context mContext) {
        String name = "";
        if (isWifiApOpen(mContext)) {
            try {
                WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                Method method = wifiManager.getClass().getDeclaredMethod("getWifiApConfiguration");
                WifiConfiguration config = (WifiConfiguration) method.invoke(wifiManager);
                name = config.SSID;
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return name;
    }

    /**
     * 检测wifi热点是否开启
     */
    public static boolean isWifiApOpen(Context context) {
        try {
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // isWifiApEnabled is not public API, so it is looked up by reflection; any failure,
            // including a missing method, reads as hotspot closed.
            Method method = manager.getClass().getDeclaredMethod("isWifiApEnabled");
            return (Boolean) method.invoke(manager);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return false;
        }
    }


    /**
     * 获取网络类型
     *
     * @return 0 未连接，1 2.4G，2 5G，3 有线,4 热点
     */
    public static int getNetType(Context context) {
        // Only a positive netType overrides detection; 0 or a negative value falls through.
        if (sNetWorkBean != null) {
            SinkLog.i(TAG, "getNetType sNetWorkBean " + sNetWorkBean.netType);
            if (sNetWorkBean.netType > 0) {
                return sNetWorkBean.netType;
            }
        }
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connManager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                String typeName = info.getTypeName();
                if (typeName.equalsIgnoreCase("Ethernet")) {
                    return 3;
                }
                if (typeName.equalsIgnoreCase("WIFI")) {
                    String ssid = getWifiSSID(context);
                    if (ssid.contains("unknown") || ssid.contains("0x")) {
                        return 3;
                    } else {
                        // getWifiType gives 0 for 2.4 GHz, 1 for 5 GHz and -1 without a
                        // WifiManager; only 0 maps to code 1, so both 1 and -1 map to code 2.
                        int t = getWifiType(context);
                        return t == 0 ? 1 : 2;
                    }
                }
                // A hotspot is checked while some non-WIFI, non-Ethernet network is
                // connected, and also when there is no connection at all.
                if (!TextUtils.isEmpty(getAPName(context))) {
                    return 4; //热点
                }
                // Connected through something other than Wi-Fi or Ethernet with no hotspot
                // running: reported as wired.
                return 3;
            }
            if (!TextUtils.isEmpty(getAPName(context))) {
                return 4; //热点
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        // Reached when nothing is connected and no hotspot is running, or after an exception.
        return 0;
    }

    /**
     * 获取WIFI信号频段
     *
     * @return -1:未获取到 <br>
     * 5g=1 <br>
     * 2.4g=0 <br>
     */
    private static int getWifiType(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            return -1;
        }
        WifiInfo wifiInfo = wm.getConnectionInfo();
        // WifiInfo.is5GHz is hidden, so from API 21 it is invoked by reflection; on older APIs, or
        // if the call throws, the band is inferred from scan results.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Class WifiInfoClass = Class.forName(WifiInfo.class.getName());
                Method method = WifiInfoClass.getDeclaredMethod("is5GHz");
                Boolean result = (Boolean) method.invoke(wifiInfo);
                int ret = result ? 1 : 0;
                SinkLog.i(TAG, "true 5G");
                return ret;
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                SinkLog.i(TAG, "exception " + e.toString());
                return getTypeUnder21(context);
            }
        } else {
            return getTypeUnder21(context);
        }
    }

    /**
     * Finds scan results whose SSID equals the connected one and checks their frequency in MHz; a
     * value strictly between 4900 and 5900 counts as 5 GHz. For example, 5180 returns 1 and 2437
     * does not. No match, an empty list or an exception yields 0.
     */
    private static int getTypeUnder21(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        try {
            String ssid = wifiInfo.getSSID();
            // From API 17 getSSID wraps the name in double quotes, so "\"Home\"" becomes Home;
            // names of two characters or fewer are left as they are.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ssid != null && ssid.length() > 2) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            List scanResults = wm.getScanResults();
            for (int i = 0; i < scanResults.size(); ++i) {
                ScanResult result = (ScanResult) scanResults.get(i);
                // A same-named entry at 2.4 GHz does not end the loop, so a network that also has
                // any 5 GHz entry returns 1.
                if (result.SSID.equals(ssid)) {
                    int level = result.frequency;
                    if (level > 4900 && level < 5900) {
                        return 1;
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return 0;
    }

    /**
     * 获取WIFI的SSID
     */
    private static String getWifiSSID(Context context) {
        String ssid;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        // Once a non-empty SSID is cached it is returned here without consulting the live
        // connection.
        ssid = Preference.getInstance().getString("key_wifi_ssid", "");
        if (!TextUtils.isEmpty(ssid)) {
            SinkLog.i(TAG, "getWifiSSID from SP...");
            return ssid;
        }
        SinkLog.i(TAG, "getWifiSSID from system...");
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return "";
        }
        ssid = wifiInfo.getSSID();
        if (TextUtils.isEmpty(ssid)) {
            return "";
        }
        // Removes every double quote in the name, not only the enclosing pair, before caching.
        if (ssid.contains("\"")) {
            ssid = ssid.replace("\"", "");
        }
        Preference.getInstance().putString("key_wifi_ssid", ssid);
        return ssid;
    }

    /**
     * 获取WIFI的MAC地址
     */
    public static String getWifiBSSID(Context context) {
        // Same priority as the other getters: server bean first, then the cached preference, then
        // the system.
        if (sNetWorkBean != null && !TextUtils.isEmpty(sNetWorkBean.wifiBSSID)) {
            return sNetWorkBean.wifiBSSID;
        }
        String bssid = Preference.getInstance().getString("key_wifi_bssid", "");
        if (!TextUtils.isEmpty(bssid)) {
            SinkLog.i(TAG, "getWifiBSSID from SP...");
            return bssid;
        }
        SinkLog.i(TAG, "getWifiBSSID from system...");
        try {
            WifiInfo wifiInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            // The BSSID is written to the cache as returned; because an empty cached value is
            // ignored above, a later call queries the system again.
            String mac = wifiInfo.getBSSID();
            Preference.getInstance().putString("key_wifi_bssid", mac);
            return mac;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return "";
        }
    }

}
