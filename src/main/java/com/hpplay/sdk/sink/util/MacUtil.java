/*
 * Resolves this device's MAC address, trying sources in a fixed order: a value injected through
 * setMac, then a lookup chosen by device model or feature flag, then the generic DeviceUtil
 * lookups. The unique and active getters share that order and differ only in their final
 * DeviceUtil call. The colon-free and MD5 variants are derived from them. getMacByInterface is a
 * separate path that walks the JVM's network interfaces by name and formats the hardware bytes
 * itself through convertToMac.
 */
package com.hpplay.sdk.sink.util;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.common.log.LeLog;
import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.net.NetworkInterface;
import java.util.Enumeration;

public class MacUtil {
    private static final String TAG = "MacUtil";
    public static final String FAKE_MAC = "02:00:00:00:00:00";
    public static final String INVALID_MAC = "00:00:00:00:00:00";
    /**
     * 默认did
     */
    public static final int DID_TYPE_DEFAULT = 0;
    /**
     * wifi did类型
     */
    public static final int DID_TYPE_WIFI = 1;
    /**
     * 以太网 did类型
     */
    public static final int DID_TYPE_ETHERNET = 2;

    /**
     * Override shared by getUniqueMac and getActiveMac. While it is non-empty, both return it
     * without querying hardware; setting null or an empty string restores the normal lookup.
     */
    private static String sMac = "";

    public static void setMac(String sMac) {
        MacUtil.sMac = sMac;
    }


    /**
     * 获取设备mac地址
     */
    public static String getUniqueMac(Context context) {
        if (!TextUtils.isEmpty(sMac)) {
            return sMac;
        }
        // The model or feature lookup comes first. A null or empty result falls through to the
        // DeviceUtil fallback below.
        String mac = getMacByFeature(context);
        if (!TextUtils.isEmpty(mac)) {
            return mac;
        }
        String result = DeviceUtil.getUniqueMc(context);
        return result;
    }

    /**
     * 获取MAC地址，去除冒号
     */
    public static String getMacNoneColon(Context context) {
        String result = getUniqueMac(context);
        if (result != null) {
            // Only the separators are removed and case is kept, so "aa:BB:01" becomes "aaBB01". A
            // null address yields an empty string rather than null.
            return result.replace(":", "");
        }
        return "";
    }

    /**
     * 获取经过MD5加密后的MAC地址
     */
    public static String getMacMd5(Context context) {
        String mac = getMacNoneColon(context);
        if (TextUtils.isEmpty(mac)) {
            return "";
        }
        // The address is uppercased before hashing and the digest is uppercased after, so
        // "aa:bb:cc" and "AA:BB:CC" both hash "AABBCC" and give the same result. An empty address
        // or digest gives an empty string.
        String md5 = EncryptUtil.md5EncryData(mac.toUpperCase());
        if (TextUtils.isEmpty(md5)) {
            return "";
        }
        return md5.toUpperCase();
    }

    /**
     * 获取当前wifi 或者 以太网链接下的mac地址
     */
    public static String getActiveMac(Context context) {
        if (!TextUtils.isEmpty(sMac)) {
            return sMac;
        }
        SinkLog.i(TAG, "getActiveMac");
        String mac = getMacByFeature(context);
        if (!TextUtils.isEmpty(mac)) {
            return mac;
        }
        // This is the only difference from getUniqueMac: the last fallback asks DeviceUtil for the
        // active connection's address instead.
        String result = DeviceUtil.getActiveMc(context);
        return result;
    }

    /**
     * 获取当前wifi 或者 以太网链接下的mac地址
     * 去除了其中的冒号
     */
    public static String getActiveMacNoneColon(Context context) {
        String result = getActiveMac(context);
        if (result != null) {
            return result.replace(":", "");
        }
        return "";
    }


    /**
     * 获取权限did
     *
     * @param context 上下文参数
     * @param type    did类型
     * @return did
     */
    public static String getPermissionDid(Context context, int type) {
        return DeviceUtil.getPermissionDid(context, type);
    }


    /**
     * 根据不同的名称获取mac地址
     * active_name: "wlan0""eth0"
     * 通过该方法可以分别获取wifi或者以太网的mac
     */
    public static String getMacByInterface(String interfaceName) {
        // Stays null when no interface's display name equals interfaceName, when the match reports
        // no hardware address, or when enumeration throws. A null interfaceName makes equals
        // throw, and the catch also turns that into null.
        String mac = null;
        try {
            //获取所有可用接口
            Enumeration<NetworkInterface> intfs = NetworkInterface.getNetworkInterfaces();
            NetworkInterface intf;
            while (intfs.hasMoreElements()) {
                intf = intfs.nextElement();
                String name = intf.getDisplayName();
                SinkLog.i(TAG, "getMacByInterface interfaceName:" + name);
                if (name != null) {
                    // The comparison is exact and case-sensitive, and the first match ends the
                    // search.
                    if (interfaceName.equals(name)) {
                        byte[] mc = intf.getHardwareAddress();
                        mac = convertToMac(mc);
                        if (mac != null && mac.startsWith("0:")) {
                            mac = "0" + mac;
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "getMacByInterface " + e);
        }
        SinkLog.i(TAG, "getMacByInterface mac:" + mac);
        return mac;
    }

    /**
     * 通过Feature适配获取mac地址
     */
    private static String getMacByFeature(Context context) {
        //执行特殊平台 获取指定网卡的方式
        if (isHiSi()) {
            return getHisiMac();
        }
        // The model check runs before the feature flag, so a device matching both reads wlan0.
        if (Feature.isDomyBox()) {
            return getDomyBoxMac(context);
        }
        return "";
    }

    private static String getHisiMac() {
        SinkLog.i(TAG, "getHisiMac");
        String mac = null;
        mac = DeviceUtil.getMc("wlan0");
        SinkLog.i(TAG, "mac:" + mac);
        return mac;
    }

    private static boolean isHiSi() {
        String model = Session.getInstance().getModel();
        // This is a case-insensitive exact match on the model stored in Session; any other model,
        // including null, gives false.
        if ("Hi3798MV310".equalsIgnoreCase(model)) {
            return true;
        }
        return false;
    }

    private static String getDomyBoxMac(Context context) {
        String mac = "";
        // From API 23 the address comes from eth0 via DeviceUtil. Older releases inspect the
        // active network instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mac = DeviceUtil.getMc("eth0");
        } else {
            try {
                boolean isWifi = true;
                Context appContext;
                // An Application is used as is; any other Context is swapped for its application
                // context before fetching system services.
                if (!(context instanceof Application)) {
                    appContext = context.getApplicationContext();
                } else {
                    appContext = context;
                }

                ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // Wi-Fi is assumed unless a connected network reports the type name Ethernet or
                // ETH (any case), so having no connection still reads the Wi-Fi address.
                if (networkInfo != null && networkInfo.isConnected()) {
                    String typeName = networkInfo.getTypeName();
                    if (typeName.equalsIgnoreCase("Ethernet") || typeName.equalsIgnoreCase("ETH")) {
                        isWifi = false;
                    }
                }

                // On Ethernet nothing is read and the empty string is returned, so the callers
                // fall back to DeviceUtil.
                if (isWifi) {
                    WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    mac = wifiInfo.getMacAddress();
                }
            } catch (Exception e) {
                // A failure is logged and leaves mac empty.
                LeLog.w(TAG, String.format("getDomyBoxMac Error: %s", e.getMessage()));
            }
        }
        return mac;
    }


    /**
     * Formats each byte as two uppercase hex digits joined by colons. Formatter prints a negative
     * Byte as unsigned, so {0x00, 0x1A, (byte) 0xFF} becomes "00:1A:FF". A null array gives null
     * and an empty array gives an empty string.
     */
    private static String convertToMac(byte[] rawMac) {
        if (rawMac == null) {
            return null;
        } else {
            StringBuilder builder = new StringBuilder();
            byte[] bytes = rawMac;
            int length = rawMac.length;

            for (int index = 0; index < length; ++index) {
                byte b = bytes[index];
                builder.append(String.format("%02X:", Byte.valueOf(b)));
            }

            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }

            return builder.toString();
        }
    }


}
