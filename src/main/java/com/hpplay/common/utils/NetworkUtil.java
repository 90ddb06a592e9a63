/*
 * Reads the active connection and the Wi-Fi connection info from the system services and turns
 * them into names and a type code. getActiveInfo lets through only a connected network and gates
 * getNetWorkName and getNetType. Only when it reports Wi-Fi do those methods ask WifiManager for
 * the SSID or the frequency. Errors from the services are logged and become the empty or offline
 * answer.
 */
package com.hpplay.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.hpplay.common.log.LeLog;

/**
 * The current network as the system reports it.
 */
public class NetworkUtil {
    private static final String TAG = "NetworkUtil";
    /** getNetType's answers. */
    public static final int NET_NONE = 0;
    public static final int NET_WIFI_24G = 1;
    public static final int NET_WIFI_5G = 2;
    public static final int NET_ETHERNET = 3;

    private static WifiInfo getWifiInfo(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager == null ? null : manager.getConnectionInfo();
    }

    /** The access point's MAC, "" when not on Wi-Fi. */
    public static String getWifiBSSID(Context context) {
        try {
            WifiInfo info = getWifiInfo(context);
            String bssid = info == null ? null : info.getBSSID();
            return bssid == null ? "" : bssid;
        } catch (Exception e) {
            LeLog.w(TAG, e);
            return "";
        }
    }

    /** The Wi-Fi name without the quotes the system puts round it, "" when not on Wi-Fi. */
    public static String getWifiSSID(Context context) {
        try {
            WifiInfo info = getWifiInfo(context);
            String ssid = info == null ? null : info.getSSID();
            if (ssid == null) {
                return "";
            }
            // The length > 1 check keeps a lone quote character from being cut into an empty name.
            // For example, "Home" in quotes (6 chars) becomes Home.
            if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            return ssid;
        } catch (Exception e) {
            LeLog.w(TAG, e);
            return "";
        }
    }

    /** The Wi-Fi name on Wi-Fi, the network type's name (e.g. "ETHERNET") otherwise. */
    public static String getNetWorkName(Context context) {
        NetworkInfo info = getActiveInfo(context);
        if (info == null) {
            return "";
        }
        // On Wi-Fi the name comes from getWifiSSID, so it is "" when the Wi-Fi info can't be read.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return getWifiSSID(context);
        }
        return info.getTypeName();
    }

    /** 0 offline, 1 Wi-Fi 2.4G, 2 Wi-Fi 5G, 3 wired or other. */
    public static int getNetType(Context context) {
        NetworkInfo info = getActiveInfo(context);
        if (info == null) {
            return NET_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            try {
                WifiInfo wifiInfo = getWifiInfo(context);
                // Frequencies above 4900 MHz count as 5G: 5180 gives NET_WIFI_5G and 2437 gives
                // NET_WIFI_24G. A failed lookup also falls back to 2.4G.
                if (wifiInfo != null && wifiInfo.getFrequency() > 4900) {
                    return NET_WIFI_5G;
                }
            } catch (Exception e) {
                LeLog.w(TAG, e);
            }
            return NET_WIFI_24G;
        }
        // Any other connected type, mobile included, is reported as NET_ETHERNET.
        return NET_ETHERNET;
    }

    private static NetworkInfo getActiveInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A network that exists but is not connected counts as none, so callers see offline.
            return info != null && info.isConnected() ? info : null;
        } catch (Exception e) {
            LeLog.w(TAG, e);
            return null;
        }
    }
}
