/*
 * Works out which local IPv4 address the device should report. It picks a network type from the
 * active connection and the cached hotspot state, then reads addresses from Java's network
 * interface list. getActiveNetTypes builds the candidate types and records them in activeTypes.
 * getIpAddress and getPreferredIp sort those types, take the highest-numbered one and call
 * updateIpAddresses to fill the ethIp, wlanIp, apIp or mobileIp cache they return. apOpen is only
 * changed by updateApState, so the hotspot becomes a candidate only after that call, and refreshIp
 * runs the same scan on an AsyncManager thread through IpUpdateTask.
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
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IpAddressManager {

    private static final String TAG = "IPManager";

    /**
     * AP_DEFAULT_IP becomes the hotspot address when the scan finds it on any interface, or when
     * no other hotspot candidate is usable; AP_SUBNET_PREFIX marks a wlan0 address as a hotspot
     * candidate.
     */
    private static final String AP_DEFAULT_IP = "192.168.43.1";
    private static final String AP_SUBNET_PREFIX = "192.168.43.";
    /**
     * The type codes double as a priority, because the lists are sorted in descending order:
     * PREFER_AP (4) beats WLAN0 (2), which beats ETH0 (1), which beats DEFAULT_AP (0). MOBILE (3)
     * is only ever listed alone.
     */
    public static final int TYPE_DEFAULT_AP = 0;
    public static final int TYPE_ETH0 = 1;
    public static final int TYPE_WLAN0 = 2;
    public static final int TYPE_MOBILE = 3;
    public static final int TYPE_PREFER_AP = 4;
    /**
     * These caches are filled by updateIpAddresses; when one is null or empty, getIpAddress
     * rescans before returning it.
     */
    private String ethIp = "";
    private String wlanIp = "";
    private String apIp = "";
    private String mobileIp = "";
    /**
     * Hotspot state cached by updateApState and read by getActiveNetTypes; it stays false until
     * updateApState has been called.
     */
    private boolean apOpen = false;
    /**
     * Holds the types from the latest getActiveNetTypes call and is null before the first one.
     * updateIpAddresses reads it to choose which interfaces to query with ifconfig when the
     * interface list is unavailable.
     */
    private List<Integer> activeTypes;

    private IpAddressManager() {
    }

    /**
     * Queries NetworkUtils2 for the hotspot state and logs how long the query took. Call it before
     * getIpAddress or getPreferredIp whenever the hotspot state may have changed.
     */
    public void updateApState(Context context) {
        long start = System.currentTimeMillis();
        apOpen = NetworkUtils2.isWifiApEnabled(context);
        SinkLog.i(TAG, "updateAPState time : " + (System.currentTimeMillis() - start)
                + "   isAPOpen :" + apOpen);
    }

    private static IpAddressManager instance;
    /**
     * Rewritten on every getActiveNetTypes call to TYPE_PREFER_AP or TYPE_DEFAULT_AP according to
     * isPreferAp, and used as the code added to the list for an open hotspot.
     */
    public static int apIpType = TYPE_DEFAULT_AP;

    /**
     * Lazily creates the single shared instance; only this creation step is synchronized, not the
     * methods that update the cached addresses.
     */
    public static synchronized IpAddressManager getInstance() {
        if (instance == null) {
            instance = new IpAddressManager();
        }
        return instance;
    }

    /**
     * Returns the cached address for the highest-priority active type and scans only when that
     * cache is empty, so a changed address shows up only after getPreferredIp or refreshIp has
     * rescanned. With no active type it falls back to fetchLocalIp.
     */
    public String getIpAddress(Context context) {
        List<Integer> nets = getActiveNetTypes(context);
        String ip = null;
        if (nets == null || nets.isEmpty()) {
            SinkLog.i(TAG, "nets is null force get ip addr ");
            ip = fetchLocalIp();
        } else {
            // The descending sort puts the preferred type first. With Ethernet connected and the
            // hotspot open, the list is [1, 0] and ethIp is used; with the hotspot preferred it is
            // [1, 4], sorted to [4, 1], and apIp is used.
            Collections.sort(nets, Collections.reverseOrder());
            SinkLog.i(TAG, "getIPAddress " + ipTypeName(nets.get(0)));
            switch (nets.get(0)) {
                case TYPE_DEFAULT_AP:
                case TYPE_PREFER_AP:
                    if (TextUtils.isEmpty(apIp)) {
                        // -1 matches no case in the final switch of updateIpAddresses, so only the
                        // interface scan and the hotspot selection run.
                        updateIpAddresses(context, -1);
                    }
                    ip = apIp;
                    break;
                case TYPE_ETH0:
                    if (TextUtils.isEmpty(ethIp)) {
                        updateIpAddresses(context, TYPE_ETH0);
                    }
                    ip = ethIp;
                    break;
                case TYPE_WLAN0:
                    if (TextUtils.isEmpty(wlanIp)) {
                        updateIpAddresses(context, TYPE_WLAN0);
                    }
                    ip = wlanIp;
                    break;
                case TYPE_MOBILE:
                    if (TextUtils.isEmpty(mobileIp)) {
                        updateIpAddresses(context, TYPE_MOBILE);
                    }
                    ip = mobileIp;
                    break;
            }
        }
        return ip;
    }

    /**
     * Returns the last non-loopback IPv4 address in interface enumeration order, or null when
     * there is none or enumeration throws.
     */
    private String fetchLocalIp() {
        String ip = null;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface intf = interfaces.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            ip = inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return ip;
    }


    /**
     * Works like getIpAddress but rescans on every call instead of trusting the cache. It returns
     * null, rather than falling back to fetchLocalIp, when no network type is active.
     */
    public String getPreferredIp(Context context) {
        String ip = null;
        List<Integer> nets = getActiveNetTypes(context);
        if (nets != null && !nets.isEmpty()) {
            Collections.sort(nets, Collections.reverseOrder());
            SinkLog.i(TAG, "getIPAddress " + ipTypeName(nets.get(0)));
            switch (nets.get(0)) {
                case TYPE_DEFAULT_AP:
                case TYPE_PREFER_AP:
                    updateIpAddresses(context, -1);
                    ip = apIp;
                    break;
                case TYPE_ETH0:
                    updateIpAddresses(context, TYPE_ETH0);
                    ip = ethIp;
                    break;
                case TYPE_WLAN0:
                    updateIpAddresses(context, TYPE_WLAN0);
                    ip = wlanIp;
                    break;
                case TYPE_MOBILE:
                    updateIpAddresses(context, TYPE_MOBILE);
                    ip = mobileIp;
                    break;
            }
        }
        return ip;
    }

    public boolean isNetworkActive(Context context) {
        List<Integer> nets = getActiveNetTypes(context);
        // This call also rewrites apIpType and activeTypes as a side effect.
        return nets != null && !nets.isEmpty();
    }

    /**
     * Builds a log label for a type code; codes without a case, such as TYPE_MOBILE, are logged as
     * their number.
     */
    private String ipTypeName(int type) {
        String name = "";
        switch (type) {
            case TYPE_DEFAULT_AP:
                name = "DEFAULT_IP_AP";
                break;
            case TYPE_ETH0:
                name = "IP_ETH0";
                break;
            case TYPE_WLAN0:
                name = "IP_WLAN0";
                break;
            case TYPE_PREFER_AP:
                name = "PREFER_IP_AP";
                break;
            default:
                name += type;
        }
        return name;
    }

    public void refreshIp(final Context context) {
        scheduleIpUpdate(context, -1);
    }

    /**
     * Runs updateIpAddresses and then NetworkUtils2.refreshNetConfig on an AsyncManager thread,
     * via IpUpdateTask.
     */
    private void scheduleIpUpdate(final Context context, final int type) {
        AsyncManager.getInstance().exeRunnable("udtIp", new IpUpdateTask(this, context, type), null);
    }

    /**
     * Rescans the interfaces and refreshes the cached addresses; type only selects which cache
     * gets the getFirstIp fallback at the end. The scan overwrites ethIp and wlanIp only when a
     * matching interface is found, and apIp changes here only when the hotspot is enabled.
     */
    final void updateIpAddresses(final Context context, final int type) {
        String backIP = null;
        String ipAP = null;
        final Map<String, String> ips = new HashMap<>();
        try {
            Enumeration<NetworkInterface> interfaces = null;
            try {
                interfaces = NetworkInterface.getNetworkInterfaces();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            // Without an interface list, clears the Ethernet, Wi-Fi and hotspot caches and tries
            // ifconfig for the types from the last getActiveNetTypes call. It then returns before
            // the hotspot selection and the type fallback.
            if (interfaces == null || !interfaces.hasMoreElements()) {
                ethIp = null;
                wlanIp = null;
                apIp = null;
                SinkLog.i(TAG, "updateIPAddress invalid NetworkInterface");
                if (activeTypes != null && activeTypes.contains(TYPE_WLAN0)) {
                    String ip = getIpByIfconfig("wlan0");
                    if (!TextUtils.isEmpty(ip)) {
                        wlanIp = ip;
                    }
                }
                if (activeTypes != null && activeTypes.contains(TYPE_ETH0)) {
                    String ip = getIpByIfconfig("eth0");
                    if (!TextUtils.isEmpty(ip)) {
                        ethIp = ip;
                    }
                }
                return;
            }
            while (interfaces.hasMoreElements()) {
                NetworkInterface intf = interfaces.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            String ipAddress = inetAddress.getHostAddress();
                            String displayName = intf.getDisplayName();
                            SinkLog.i(TAG, "updateIPAddress getIPAddress: " + ipAddress + " name:" + displayName);
                            if (!TextUtils.isEmpty(ipAddress) && !TextUtils.isEmpty(displayName)) {
                                // The map is keyed by display name, so a second IPv4 address on
                                // the same interface replaces the first.
                                ips.put(displayName, ipAddress);
                                // eth0, usbnet0 and eth1 all count as Ethernet; if several are
                                // present, the last one enumerated wins.
                                if (displayName.equals("eth0") || displayName.equals("usbnet0") || displayName.equals("eth1")) {
                                    ethIp = ipAddress;
                                } else if (displayName.equals("wlan0")) {
                                    wlanIp = ipAddress;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

        // Queries the hotspot state directly here instead of using the cached apOpen.
        boolean isApOpen = NetworkUtils2.isWifiApEnabled(context);
        if (isApOpen) {
            String ipWlan0 = null;
            try {
                Set<String> keys = ips.keySet();
                for (String key : keys) {
                    String value = ips.get(key);
                    // An interface holding AP_DEFAULT_IP wins outright, and the early return also
                    // skips the type fallback switch below.
                    if (AP_DEFAULT_IP.equals(value)) {
                        SinkLog.i(TAG, "updateIPAddress get ap ip form map");
                        apIp = AP_DEFAULT_IP;
                        return;
                    } else if (value.contains(AP_SUBNET_PREFIX) && "wlan0".equals(key)) {
                        SinkLog.i(TAG, "updateIPAddress key:" + key + ", value:" + value);
                        ipWlan0 = value;
                    } else if (!"eth0".equals(key) && !"usbnet0".equals(key) && !"eth1".equals(key)
                            && !"wlan0".equals(key)) {
                        // backIP ends up as the last such interface in map iteration order.
                        backIP = value;
                        SinkLog.i(TAG, "updateIPAddress backIP key:" + key + " value:" + backIP);
                    }
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            if (TextUtils.isEmpty(backIP) && !TextUtils.isEmpty(ipWlan0)) {
                ipAP = ipWlan0;
            } else {
                if (TextUtils.isEmpty(backIP) || "TPV".equals(Session.getInstance().getManufacturer())) {
                    SinkLog.i(TAG, "updateIPAddress use default ap ip");
                    ipAP = AP_DEFAULT_IP;
                } else {
                    ipAP = backIP;
                    SinkLog.i(TAG, "updateIPAddress use back ip " + ipAP);
                }
            }
            apIp = ipAP;
        }
        // If the requested cache is still empty after the scan, it takes getFirstIp of whatever
        // interfaces were seen, which may be a different interface from the one the type names.
        switch (type) {
            case TYPE_ETH0:
                if (TextUtils.isEmpty(ethIp)) {
                    if (ips.size() > 0) {
                        ethIp = getFirstIp(ips);
                    }
                }
                break;
            case TYPE_WLAN0:
                if (TextUtils.isEmpty(wlanIp)) {
                    if (ips.size() > 0) {
                        wlanIp = getFirstIp(ips);
                    }
                }
                break;
            case TYPE_MOBILE:
                if (TextUtils.isEmpty(mobileIp)) {
                    if (ips.size() > 0) {
                        mobileIp = getFirstIp(ips);
                    }
                }
                break;
            case TYPE_DEFAULT_AP:
                break;
            default:
                break;
        }
    }


    /**
     * Returns the address of the first entry in the map's key-set iteration order, or an empty
     * string when the map is null or empty.
     */
    private String getFirstIp(Map<String, String> ips) {
        String okIP = "";
        try {
            if (ips != null && ips.size() > 0) {
                Object[] key = ips.keySet().toArray();
                if (key.length > 0) {
                    String keyIP = key[0].toString();
                    okIP = ips.get(keyIP);
                    SinkLog.w(TAG, "getFistIP use first as target ip " + keyIP + "/" + okIP);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return okIP;
    }

    /**
     * 获取有效连接的网络类型
     *
     * @param context context
     * @return 0 ap 开启  1 eth 开启  2 wlan0开启
     */
    private List<Integer> getActiveNetTypes(Context context) {
        // At most one of eth0, wifi and mobile is set, from the type name of the single active
        // network. The hotspot comes from apOpen, so the list holds at most two codes.
        boolean eth0 = false;
        boolean wifi = false;
        boolean mobile = false;
        // Writes the shared static apIpType, which is added below when the hotspot is open.
        if (isPreferAp()) {
            apIpType = TYPE_PREFER_AP;
        } else {
            apIpType = TYPE_DEFAULT_AP;
        }
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.
                    getApplicationContext().getSystemService(Context.
                    CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                String type = networkInfo.getTypeName();
                SinkLog.i(TAG, "getActiveNets type: " + type);
                if (type.equalsIgnoreCase("Ethernet") || type.equalsIgnoreCase("ETH")) {
                    eth0 = true;
                } else if (type.equalsIgnoreCase("WIFI")) {
                    wifi = true;
                } else if (type.equalsIgnoreCase("MOBILE")) {
                    mobile = true;
                }
            } else {
                SinkLog.w(TAG, "getActiveNets invalid networkInfo:" + networkInfo);

            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

        boolean ap = apOpen;
        SinkLog.i(TAG, "getActiveNets eth0:" + eth0 + " wifi:" + wifi + " mobile:" + mobile + " ap:" + ap);
        List<Integer> nets = new ArrayList<>();
        if (eth0) {
            nets.add(TYPE_ETH0);
        }
        if (wifi) {
            nets.add(TYPE_WLAN0);
        }
        if (ap) {
            nets.add(apIpType);
        }

        // Mobile is listed only when nothing else is, so it never competes in the descending sort.
        if (mobile && nets.size() == 0) {
            nets.add(TYPE_MOBILE);
        }
        activeTypes = nets;
        return nets;
    }


    private boolean isPreferAp() {
        boolean ap = false;
        // A prefer_ip value of 1 forces the hotspot preference and 2 disables it. Any other value,
        // including the default 0, prefers the hotspot only for one specific manufacturer or model
        // string reported by Session.
        int prefer = Preference.getInstance().getInt("prefer_ip", 0);
        switch (prefer) {
            default:
                if ("TPV".equals(Session.getInstance().getManufacturer())) {
                    SinkLog.i(TAG, "isPreferAP hair");
                    ap = true;
                }  else if ("Q3051".equals(Session.getInstance().getModel())) {
                    SinkLog.i(TAG, "isPreferAP skyworth dongle");
                    ap = true;
                }
                break;
            case 1:
                ap = true;
                break;
            case 2:
                ap = false;
                break;
        }
        return ap;
    }

    private String getIpByIfconfig(String key) {
        String ip = null;
        try {
            String cmd = "ifconfig " + key;
            String cmdR = DeviceUtils.exec(cmd);
            SinkLog.i(TAG, "getIpByCmd " + cmdR);
            if (!TextUtils.isEmpty(cmdR)) {
                String key1 = "inet addr:";
                if (cmdR.contains(key1) || cmdR.contains("wlan0: ip ")) {
                    if (!cmdR.contains(key1)) {
                        key1 = "wlan0: ip ";
                    }
                    int start = cmdR.indexOf(key1);
                    String ipTmp;
                    ipTmp = cmdR.substring(start + key1.length());
                    ipTmp = ipTmp.substring(0, ipTmp.indexOf(" "));
                    if (!TextUtils.isEmpty(ipTmp)) {
                        String[] strings = ipTmp.split("\\.");
                        if (strings != null) {
                            for (String string : strings) {
                                if (string == null || !TextUtils.isDigitsOnly(string)) {
                                    return null;
                                }
                            }
                        }
                        ip = ipTmp;
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return ip;
    }

    /**
     * Returns Wi-Fi, Ethernet and hotspot in that order. Entries may be null or empty and reflect
     * the last scan, without triggering a new one.
     */
    public String[] getAllIps() {
        return new String[]{wlanIp, ethIp, apIp};
    }
}
