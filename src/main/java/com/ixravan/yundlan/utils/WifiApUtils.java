/*
 * Reaches the WifiManager's hidden hotspot methods through reflection; if they cannot be found or
 * called, the failure is logged and treated as false. setWifiHotspot turns Wi-Fi off first and
 * always broadcasts the outcome to this app's own package.
 */
package com.ixravan.yundlan.utils;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.ixravan.yundlan.constant.ConstantValue;

import java.lang.reflect.Method;

/**
 * wifi热点工具类（系统隐藏接口，需系统权限）
 */
public class WifiApUtils {
    private static final String TAG = "WifiApUtils";

    public static boolean isWifiApEnabled(WifiManager wifiManager) {
        try {
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            // A null result would throw when unboxed, and that is caught like any other failure.
            return (Boolean) method.invoke(wifiManager);
        } catch (Exception e) {
            Log.e(TAG, "isWifiApEnabled: " + e);
            return false;
        }
    }

    /**
     * 以 WPA2-PSK 开启名为 ssid 的热点，并广播 ACTION_WIFI_AP_STATUS 告知热点是否已开启
     */
    public static boolean setWifiHotspot(String ssid, String password, WifiManager wifiManager) {
        boolean result = false;
        try {
            wifiManager.setWifiEnabled(false);
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = ssid;
            config.preSharedKey = password;
            config.allowedKeyManagement.set(4); // WPA2_PSK
            Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            result = (Boolean) method.invoke(wifiManager, config, true);
        } catch (Exception e) {
            Log.e(TAG, "setWifiHotspot: " + e);
        }
        // The broadcast is sent on success and on failure alike and carries false when reflection
        // failed; setPackage limits delivery to receivers in this app.
        Intent intent = new Intent(ConstantValue.ACTION_WIFI_AP_STATUS);
        intent.setPackage(Utils.getApp().getPackageName());
        intent.putExtra(ConstantValue.WIFI_AP_STATUS, result);
        Utils.getApp().sendBroadcast(intent);
        return result;
    }
}
