/*
 * Works out which local IPv4 address the device should use, from the connected network type and
 * the system's interface list. getActiveNets reads the connected network from ConnectivityManager
 * and adds the cached hotspot flag from updateAPState, producing a list of network kinds.
 * getIPAddress and syncIPAddress sort that list in descending order and return the cached address
 * for the top kind. updateIPAddress fills those per-kind address fields and ipMap by walking
 * NetworkInterface, using ifconfig when enumeration fails and choosing a hotspot address when the
 * AP is open. All state lives in the single instance from getInstance.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IPManager {
    /**
     * Network kinds whose numeric values act as priorities: the descending sort makes the highest
     * active value win. So PREFER_IP_AP outranks everything, while DEFAULT_IP_AP loses to wired
     * and Wi-Fi.
     */
    public static final int DEFAULT_IP_AP = 0;
    public static final int IP_ETH0 = 1;
    public static final int IP_WLAN0 = 2;
    public static final int IP_MOBILE = 3;
    public static final int PREFER_IP_AP = 4;
    private static final String TAG = "IPManager";
    private static final String DEFAULT_AD_IP = "192.168.43.1"; // 默认ap热点ip
    private static final String DEFAULT_AD_IP_PREFIX = "192.168.43."; // ap热点ip前缀
    /**
     * Cached per-kind addresses; empty until first filled, and reset to null when interface
     * enumeration finds nothing.
     */
    private String mIP_ETH0 = "";
    private String mIP_WLAN0 = "";
    private String mIP_AP = "";
    private String mIP_MOBILE = "";
    /**
     * Rewritten on every getActiveNets call, so it reflects the prefer_ip setting and device
     * checks at that moment.
     */
    public static int mIP_AP_Level = DEFAULT_IP_AP;
    private static IPManager sInstance;
    private boolean isAPOpen = false;
    // 记录激活的网络列表
    private List<Integer> mActNets;
    // 系统接口获得ip地址列表
    private Map<String, String> ipMap;

    private IPManager() {
    }

    /**
     * getActiveNets only reads the cached isAPOpen, so the hotspot shows up as an active net only
     * after this has been called.
     */
    public void updateAPState(Context context) {
        long t = System.currentTimeMillis();
        isAPOpen = NetworkUtils.isWifiApOpen(context);
        SinkLog.i(TAG, "updateAPState time : " + (System.currentTimeMillis() - t) + "   isAPOpen :" + isAPOpen);
    }

    public Map<String, String> getIpMap() {
        return ipMap;
    }

    public synchronized static IPManager getInstance() {
        if (sInstance == null) {
            sInstance = new IPManager();
        }
        return sInstance;
    }

    /**
     * Example: wired and Wi-Fi connected, hotspot open, AP not preferred gives [1,2,0], sorted to
     * [2,1,0], so the wlan0 address is returned. A field is refreshed only when empty, so a stale
     * non-empty address is returned as is.
     */
    public String getIPAddress(Context context) {
        List<Integer> nets = getActiveNets(context);
        if (nets != null && !nets.isEmpty()) {
            Collections.sort(nets, Collections.reverseOrder());
            SinkLog.i(TAG, "getIPAddress " + getIPType(nets.get(0)));
            switch (nets.get(0)) {
                case IP_ETH0:
                    if (TextUtils.isEmpty(mIP_ETH0)) {
                        updateIPAddress(context, IP_ETH0);
                    }
                    return mIP_ETH0;
                case DEFAULT_IP_AP:
                case PREFER_IP_AP:
                    if (TextUtils.isEmpty(mIP_AP)) {
                        // -1 matches no case in updateIPAddress's final switch, so no
                        // first-map-entry fallback is applied to the AP address.
                        updateIPAddress(context, -1);
                    }
                    return mIP_AP;
                case IP_WLAN0:
                    if (TextUtils.isEmpty(mIP_WLAN0)) {
                        updateIPAddress(context, IP_WLAN0);
                    }
                    return mIP_WLAN0;
                case IP_MOBILE:
                    if (TextUtils.isEmpty(mIP_MOBILE)) {
                        updateIPAddress(context, IP_MOBILE);
                    }
                    return mIP_MOBILE;
            }
        } else {
            SinkLog.i(TAG, "nets is null force get ip addr ");
            // With no recognised network, this scans interfaces directly rather than returning a
            // cached field.
            return getHostAddress();
        }
        return null;
    }

    /**
     * Scans every interface. Each later non-loopback IPv4 match overwrites hostIp, so the last one
     * in enumeration order is returned, or null if none.
     */
    private String getHostAddress() {
        String hostIp = null;
        try {
            Enumeration nis = NetworkInterface.getNetworkInterfaces();
            InetAddress ia = null;
            while (nis.hasMoreElements()) {
                NetworkInterface ni = (NetworkInterface) nis.nextElement();
                Enumeration<InetAddress> ias = ni.getInetAddresses();
                while (ias.hasMoreElements()) {
                    ia = ias.nextElement();
                    // 只取非回环的ipv4地址
                    if (!ia.isLoopbackAddress() && ia instanceof Inet4Address) {
                        hostIp = ia.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return hostIp;
    }

    /**
     * Same choice of network as getIPAddress, but it always refreshes the address first. With no
     * active net it returns null rather than scanning interfaces.
     */
    public String syncIPAddress(Context context) {
        List<Integer> nets = getActiveNets(context);
        if (nets != null && !nets.isEmpty()) {
            Collections.sort(nets, Collections.reverseOrder());
            SinkLog.i(TAG, "getIPAddress " + getIPType(nets.get(0)));
            switch (nets.get(0)) {
                case IP_WLAN0:
                    updateIPAddress(context, IP_WLAN0);
                    return mIP_WLAN0;
                case DEFAULT_IP_AP:
                case PREFER_IP_AP:
                    updateIPAddress(context, -1);
                    return mIP_AP;
                case IP_ETH0:
                    updateIPAddress(context, IP_ETH0);
                    return mIP_ETH0;
                case IP_MOBILE:
                    updateIPAddress(context, IP_MOBILE);
                    return mIP_MOBILE;
            }
        }
        return null;
    }

    /**
     * Also refreshes mActNets and mIP_AP_Level as a side effect of getActiveNets.
     */
    public boolean hasValidNet(Context context) {
        List<Integer> nets = getActiveNets(context);
        if (nets != null && !nets.isEmpty()) {
            return true;
        }
        return false;
    }

    private String getIPType(int ipType) {
        switch (ipType) {
            case IP_WLAN0:
                return "IP_WLAN0";
            case IP_ETH0:
                return "IP_ETH0";
            case DEFAULT_IP_AP:
                return "DEFAULT_IP_AP";
            case PREFER_IP_AP:
                return "PREFER_IP_AP";
        }
        return ipType + "";
    }

    public void updateIPAddress(Context context) {
        updateIPAddressInSubThread(context, -1);
    }

    /**
     * Runs on AsyncManager under the name "udtIp". The app network bean is updated only after the
     * address fields have been rewritten.
     */
    private void updateIPAddressInSubThread(final Context context, final int ipType) {
        AsyncManager.getInstance().exeRunnable("udtIp", new Runnable() {
            @Override
            public void run() {
                updateIPAddress(context, ipType);
                NetworkUtils.updateAppNetWorkBean();
            }
        }, null);
    }

    /**
     * ipType chooses which field, if still empty, falls back to the first ipMap entry at the end.
     * Any value other than the three listed, such as -1, skips that step.
     */
    final void updateIPAddress(Context context, int ipType) {
        SinkLog.i(TAG, "updateIPAddress");
        Enumeration<NetworkInterface> nis = null;
        // A new map replaces the old one, so a map obtained earlier from getIpMap keeps its
        // earlier contents.
        ipMap = new HashMap<>();
        try {
            nis = NetworkInterface.getNetworkInterfaces();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        try {
            // mIP_MOBILE is left untouched here. The ifconfig fallback uses the networks recorded
            // by the last getActiveNets call, and the early return skips the hotspot and fallback
            // steps below.
            if (nis == null || !nis.hasMoreElements()) {
                mIP_ETH0 = null;
                mIP_WLAN0 = null;
                mIP_AP = null;
                SinkLog.i(TAG, "updateIPAddress invalid NetworkInterface");
                // 从系统读取ip失败，采取单发命令的方式
                if (mActNets != null && mActNets.contains(IP_WLAN0)) {
                    String ip = getIpByCmd("wlan0");
                    if (!TextUtils.isEmpty(ip)) {
                        mIP_WLAN0 = ip;
                    }
                }
                if (mActNets != null && mActNets.contains(IP_ETH0)) {
                    String ip = getIpByCmd("eth0");
                    if (!TextUtils.isEmpty(ip)) {
                        mIP_ETH0 = ip;
                    }
                }
                return;
            }
            NetworkInterface ni;
            InetAddress ia;
            while (nis.hasMoreElements()) {
                ni = nis.nextElement();
                Enumeration<InetAddress> ias = ni.getInetAddresses();
                while (ias.hasMoreElements()) {
                    ia = ias.nextElement();
                    if (ia.isLoopbackAddress() || !(ia instanceof Inet4Address)) {
                        continue; // skip loopback and ipv6
                    }
                    String ip = ia.getHostAddress();
                    String key = ni.getDisplayName();
                    SinkLog.i(TAG, "updateIPAddress getIPAddress: " + ip + " name:" + key);
                    if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(key)) {
                        continue;
                    }
                    ipMap.put(key, ip);
                    // All three wired names feed mIP_ETH0, so if several are up, the one
                    // enumerated last wins.
                    if (key.equals("eth0") || key.equals("usbnet0") || key.equals("eth1")) {
                        mIP_ETH0 = ip;
                    } else if (key.equals("wlan0")) {
                        mIP_WLAN0 = ip;
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

        // mIP_AP changes only while the hotspot is open; otherwise it keeps its previous value.
        if (NetworkUtils.isWifiApOpen(context)) {
            String backIP = null, ipPrefix = null;
            try {
                String key;
                String value;
                Iterator<String> iterator = ipMap.keySet().iterator();
                while (iterator.hasNext()) {
                    key = iterator.next();
                    value = ipMap.get(key);
                    if (DEFAULT_AD_IP.equals(value)) {
                        SinkLog.i(TAG, "updateIPAddress get ap ip form map");
                        mIP_AP = DEFAULT_AD_IP;
                        // Returning here also skips the ipType fallback switch below.
                        return;
                    }
                    // A wlan0 address inside the hotspot subnet is kept as the second choice after
                    // a backup interface.
                    if (value.contains(DEFAULT_AD_IP_PREFIX) && "wlan0".equals(key)) {
                        SinkLog.i(TAG, "updateIPAddress key:" + key + ", value:" + value);
                        ipPrefix = value;
                    }
                    // Any interface other than the wired ones (eth0, usbnet0, eth1) and wlan0 is a
                    // backup candidate. Because HashMap order is unspecified, it is not defined
                    // which one wins when there are several.
                    if ("eth0".equals(key) || "usbnet0".equals(key) || "eth1".equals(key)
                            || "wlan0".equals(key)) {
                        continue;
                    }
                    SinkLog.i(TAG, "updateIPAddress backIP key:" + key + " value:" + value);
                    backIP = value;
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            if (TextUtils.isEmpty(backIP) && !TextUtils.isEmpty(ipPrefix)) {
                mIP_AP = ipPrefix;
            } else if (TextUtils.isEmpty(backIP) || "TPV".equals(Session.getInstance().getManufacturer())) {
                SinkLog.i(TAG, "updateIPAddress use default ap ip");
                mIP_AP = DEFAULT_AD_IP;
            } else {
                mIP_AP = backIP;
                SinkLog.i(TAG, "updateIPAddress use back ip " + backIP);
            }
        }
        switch (ipType) {
            case IP_ETH0:
                if (TextUtils.isEmpty(mIP_ETH0) && ipMap.size() > 0) {
                    // HashMap order is unspecified, so which interface's address is taken here is
                    // not defined.
                    mIP_ETH0 = getFistIP(ipMap);
                }
                break;
            case IP_WLAN0:
                if (TextUtils.isEmpty(mIP_WLAN0) && ipMap.size() > 0) {
                    mIP_WLAN0 = getFistIP(ipMap);
                }
                break;
            case IP_MOBILE:
                if (TextUtils.isEmpty(mIP_MOBILE) && ipMap.size() > 0) {
                    mIP_MOBILE = getFistIP(ipMap);
                }
                break;
        }
    }

    /**
     * Returns the value for the first key of the map's key set, or "" for a null or empty map or
     * on an exception.
     */
    private String getFistIP(Map<String, String> map) {
        if (map == null || map.size() <= 0) {
            return "";
        }
        try {
            Object[] keys = map.keySet().toArray();
            if (keys.length > 0) {
                String key = keys[0].toString();
                String value = map.get(key);
                SinkLog.w(TAG, "getFistIP use first as target ip " + key + "/" + value);
                return value;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return "";
    }

    /**
     * Only the single active network from getActiveNetworkInfo is recognised, plus the hotspot, so
     * the list holds at most three entries. The result is also stored in mActNets for
     * updateIPAddress's ifconfig fallback.
     */
    private List<Integer> getActiveNets(Context context) {
        boolean eth0 = false;
        boolean wlan0 = false;
        boolean mobile = false;
        if (isPreferAP()) {
            mIP_AP_Level = PREFER_IP_AP;
        } else {
            mIP_AP_Level = DEFAULT_IP_AP;
        }
        try {
            //获取网络信息
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // 网络类型
            if (networkInfo != null && networkInfo.isConnected()) {
                String netType = networkInfo.getTypeName();
                SinkLog.i(TAG, "getActiveNets type: " + netType);
                // Type names are compared case-insensitively; any other type name sets no flag.
                if (netType.equalsIgnoreCase("Ethernet") || netType.equalsIgnoreCase("ETH")) {
                    eth0 = true;
                } else if (netType.equalsIgnoreCase("WIFI")) {
                    wlan0 = true;
                } else if (netType.equalsIgnoreCase("MOBILE")) {
                    mobile = true;
                }
            } else {
                SinkLog.w(TAG, "getActiveNets invalid networkInfo:" + networkInfo);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        boolean ap = isAPOpen;
        SinkLog.i(TAG, "getActiveNets eth0:" + eth0 + " wifi:" + wlan0 + " mobile:" + mobile + " ap:" + ap);
        List<Integer> nets = new ArrayList<>();
        if (eth0) {
            nets.add(IP_ETH0);
        }
        if (wlan0) {
            nets.add(IP_WLAN0);
        }
        if (ap) {
            // The hotspot entry is 0 or 4, which puts it last or first after the descending sort.
            nets.add(mIP_AP_Level);
        }

        // 4g必须是兜底网络，所以当前列表中不能有其他网络
        if (mobile && nets.size() == 0) {
            nets.add(IP_MOBILE);
        }
        mActNets = nets;
        return nets;
    }

    private boolean isPreferAP() {
        int prefer_ip = Preference.getInstance().getInt("prefer_ip", 0);
        // 1: 强制ap优先，2: 强制不优先，其他按设备判断
        switch (prefer_ip) {
            case 1:
                return true;
            case 2:
                return false;
        }
        // Without an override in the preference, AP priority depends on the manufacturer and model
        // reported by Session.
        if ("TPV".equals(Session.getInstance().getManufacturer())) {
            SinkLog.i(TAG, "isPreferAP hair");
            return true;
        }
        if ("Q3051".equals(Session.getInstance().getModel())) {
            SinkLog.i(TAG, "isPreferAP examplebrand dongle");
            return true;
        }
        return false;
    }

    // 直接命令查询ip地址
    private String getIpByCmd(String netType) {
        String ip = null;
        String ifconfigKey1 = "inet addr:";
        String ifconfigKey2 = "wlan0: ip ";
        String cmd = "ifconfig " + netType;
        try {
            String res = DeviceUtils.exec(cmd);
            SinkLog.i(TAG, "getIpByCmd " + res);
            if (TextUtils.isEmpty(res)) {
                return null;
            }
            if (res.contains(ifconfigKey1)) {
                res = res.substring(res.indexOf(ifconfigKey1) + ifconfigKey1.length());
                ip = res.substring(0, res.indexOf(" "));
            } else if (res.contains(ifconfigKey2)) {
                res = res.substring(res.indexOf(ifconfigKey2) + ifconfigKey2.length());
                ip = res.substring(0, res.indexOf(" "));
            }
            if (TextUtils.isEmpty(ip)) {
                return null;
            }
            // Every dot-separated part must be digits only, otherwise null is returned. The number
            // of parts and their ranges are not checked.
            String[] ips = ip.split("\\.");
            if (ips != null) {
                for (String value : ips) {
                    if (value == null || !TextUtils.isDigitsOnly(value)) {
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return ip;
    }

    public String[] getAllIP() {
        // Fixed order: Wi-Fi, wired, hotspot. Entries may be empty or null depending on the last
        // update.
        return new String[]{mIP_WLAN0, mIP_ETH0, mIP_AP};
    }
}
