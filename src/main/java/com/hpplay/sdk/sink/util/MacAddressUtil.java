/*
 * Resolves a MAC address string for the device in a fixed order: a MAC set through setCustomMac
 * wins, then a model-specific lookup for the Hi3798MV310 board or a DomyBox, then a DeviceUtil
 * fallback. getMac and getActiveMac share that order but differ in the fallback, getUniqueMc
 * versus getActiveMc. The colon-free and MD5 forms are built on those two. getMacByInterface reads
 * a MAC straight from the Java network interface list by display name.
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

public class MacAddressUtil {
    public static final String NULL_MAC = "00:00:00:00:00:00";
    public static final String DEFAULT_MAC = "02:00:00:00:00:00";
    public static final int MODE_NONE = 0;//默认值
    public static final int MODE_ACTIVE = 1;
    public static final int MODE_UNIQUE = 2;
    private static final String TAG = "MacUtil";
    /**
     * Only setCustomMac writes this, and lookups never store their result here, so without a
     * custom MAC every getter call repeats the device lookup. Empty means no override.
     */
    private static String cachedMac = "";

    /**
     * 自定义MAC，优先使用
     *
     * @param mac 自定义的mac
     */
    public static void setCustomMac(String mac) {
        // Passing null or "" turns the override off again, because the getters test it with
        // TextUtils.isEmpty.
        cachedMac = mac;
    }

    /**
     * 直接获取mac地址，不过滤":"
     *
     * @param context
     * @return
     */
    public static String getMac(Context context) {
        String mac;
        if (!TextUtils.isEmpty(cachedMac)) {
            mac = cachedMac;
        } else {
            mac = getDeviceMac(context);
            // TextUtils.isEmpty treats null and "" alike, so an unmatched model or a failed model
            // lookup both fall through to DeviceUtil.
            if (TextUtils.isEmpty(mac)) {
                mac = DeviceUtil.getUniqueMc(context);
            }
        }
        return mac;
    }

    /**
     * 获取不带":"的mac地址
     *
     * @param context
     * @return
     */
    public static String getMacNoColon(Context context) {
        String mac = getMac(context);
        // Only the colons are removed and case is kept, e.g. "00:26:0D:34:18:6B" becomes
        // "00260D34186B". A null MAC yields "".
        return null != mac ? mac.replace(":", "") : "";
    }

    /**
     * 获取md5后的mac地址（大写）
     *
     * @param context
     * @return
     */
    public static String getMacMd5(Context context) {
        String mac = getMacNoColon(context);
        String md5mac = "";
        if (TextUtils.isEmpty(mac)) {
            return md5mac;
        }
        // The input is upper-cased before hashing, so "aabb" and "AABB" give the same digest. The
        // digest is upper-cased again on return, and an empty hash maps to "".
        String ret = EncryptUtil.md5EncryData(mac.toUpperCase());
        if (TextUtils.isEmpty(ret)) {
            return md5mac;
        }
        return ret.toUpperCase();
    }


    /**
     * 获取自主激活mac地址(带":"的mac)
     *
     * @param context
     * @return
     */
    public static String getActiveMac(Context context) {
        // Same override rule as getMac; only the final fallback differs.
        if (!TextUtils.isEmpty(cachedMac)) {
            return cachedMac;
        }
        SinkLog.i(TAG, "getActiveMac");
        String mac = getDeviceMac(context);
        if (TextUtils.isEmpty(mac)) {
            mac = DeviceUtil.getActiveMc(context);
        }
        return mac;
    }

    /**
     * 获取去掉":"的mac地址
     *
     * @param context
     * @return
     */
    public static String getActiveMacNoColon(Context context) {
        String mac = getActiveMac(context);
        return null != mac ? mac.replace(":", "") : "";
    }


    /**
     * 获取did
     *
     * @param context
     * @param profile 标识
     * @return
     */
    public static String getPermissionDid(Context context, int profile) {
        return DeviceUtil.getPermissionDid(context, profile);
    }

    /**
     * 通过网卡名称获取mac地址
     *
     * @param interfaceName eth0,wlan0
     * @return like 00:26:0D:34:18:6B
     */
    public static String getMacByInterface(String interfaceName) {
        String ret = null;
        try {
            Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
            while (nets.hasMoreElements()) {
                NetworkInterface net = nets.nextElement();
                String names = net.getDisplayName();
                SinkLog.i(TAG, "getMacByInterface interfaceName:" + names);
                // Matching uses getDisplayName, not getName, and is exact and case-sensitive. A
                // null interfaceName throws here, and the catch leaves the result null.
                if (names != null && interfaceName.equals(names)) {
                    byte[] macBytes = net.getHardwareAddress();
                    ret = bytesToMac(macBytes);
                    if (null != ret && ret.startsWith("0:")) {
                        ret = "0" + ret;
                    }
                    // Stops at the first interface with that name. If none matches, or it has no
                    // hardware address, the result stays null.
                    break;
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "getMacByInterface " + e);
        }
        SinkLog.i(TAG, "getMacByInterface mac:" + ret);
        return ret;
    }


    /**
     * 获取设备的mac地址，仅Hi3798MV310和DomyBox时获取
     *
     * @param context
     * @return 获取不到返回""，正常能获取到mac地址
     */
    private static String getDeviceMac(Context context) {
        String mac = "";
        // The model check runs first, so a device that matches both takes the wlan0 path.
        if (isHi3798MV310()) {
            mac = getHisiMac();
        } else if (Feature.isDomyBox()) {
            mac = getDomyBoxMac(context);
        }
        return mac;
    }


    /**
     * 获取海思的mac
     *
     * @return
     */
    private static String getHisiMac() {
        SinkLog.i(TAG, "getHisiMac");
        String mac = DeviceUtil.getMc("wlan0");
        SinkLog.i(TAG, "mac:" + mac);
        return mac;
    }

    //机顶盒 Hi3798MV310
    private static boolean isHi3798MV310() {
        String model = Session.getInstance().getModel();
        if ("Hi3798MV310".equalsIgnoreCase(model)) {
            return true;
        }
        return false;
    }

    /**
     * DomyBox获取mac地址
     *
     * @param context
     * @return
     */
    private static String getDomyBoxMac(Context context) {
        String mac = "";
        // From API 23 the eth0 MAC is read through DeviceUtil; older releases use the platform
        // services below.
        if (Build.VERSION.SDK_INT >= 23) {
            mac = DeviceUtil.getMc("eth0");
        } else {
            try {
                int mt = 1;
                // System services are looked up on the application context rather than on whatever
                // context was passed.
                if (!(context instanceof Application)) {
                    context = context.getApplicationContext();
                }
                ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = conn.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    String type = info.getTypeName();
                    // mt becomes 0 only for a connected network whose type name is Ethernet or ETH
                    // in any case. No network, a disconnected one or any other type keeps mt at 1.
                    if (type.equalsIgnoreCase("Ethernet") || type.equalsIgnoreCase("ETH")) {
                        mt = 0;
                    }
                }
                // 非有线网络时取wifi的mac
                if (mt != 0) {
                    // On a wired connection this block is skipped and "" is returned, which sends
                    // getMac and getActiveMac to their DeviceUtil fallback.
                    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifi.getConnectionInfo();
                    mac = wifiInfo.getMacAddress();
                }
            } catch (Exception e) {
                // Any exception is logged, and mac is returned as it stood when the exception was
                // thrown.
                LeLog.w(TAG, String.format("getDomyBoxMac Error: %s", e.getMessage()));
            }
        }
        return mac;
    }


    /**
     * 字节数组转成"xx:xx"模式
     */
    private static String bytesToMac(byte[] bytes) {
        if (null == bytes) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // %02X gives two upper-case hex digits per byte, negative bytes included. For example,
            // {0x00, 0x26, 0x0D} becomes "00:26:0D:" before the trailing colon is cut.
            builder.append(String.format("%02X:", b));
        }
        // The guard keeps an empty array from failing on deleteCharAt; such an array yields "".
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }
}
