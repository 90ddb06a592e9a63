/*
 * Works out which local IPv4 address the sink should report by combining the active network type
 * from ConnectivityManager with a scan of the network interfaces. getActiveNetTypes builds a list
 * of type codes, and getIpAddress and getCurrentIpAddress pick the highest code in it.
 * updateIpAddresses fills the cached ethIp, wlanIp, apIp and mobileIp fields that those getters
 * return. Only updateApState, running on the AsyncManager thread, sets the hotspot flag apEnabled;
 * until such a task has finished, the flag stays false and no hotspot type is listed. One shared
 * instance holds all the caches, and refreshIpAddresses reruns the scan in the background.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.SessionManager;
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

public class IpManager {
    /**
     * Type codes double as priorities because getIpAddress sorts them in reverse: PREFER_AP (4)
     * beats mobile (3), Wi-Fi (2) and Ethernet (1), while DEFAULT_AP (0) loses to all of them.
     */
    public static final int TYPE_ETH0 = 1;
    public static final int TYPE_WLAN0 = 2;
    public static final int TYPE_MOBILE = 3;
    public static final int TYPE_DEFAULT_AP = 0;
    public static final int TYPE_PREFER_AP = 4;
    private static final String TAG = "IPManager";
    private static final String AP_IP_PREFIX = "192.168.43.";
    private static final String DEFAULT_AP_IP = "192.168.43.1";
    private static IpManager instance;
    /**
     * Set to PREFER_AP or DEFAULT_AP on every getActiveNetTypes call, according to isPreferAp, and
     * used as the code for the hotspot entry in that list.
     */
    public static int apIpType = 0;
    /**
     * The cached addresses start empty, but updateIpAddresses can set ethIp, wlanIp and apIp to
     * null when no interfaces are found, so readers must handle both null and empty.
     */
    private String ethIp = "";
    private String wlanIp = "";
    private String apIp = "";
    private String mobileIp = "";
    /**
     * Holds the last list built by getActiveNetTypes; when interface enumeration fails,
     * updateIpAddresses reads it to decide which interfaces to query with ifconfig.
     */
    private List<Integer> activeTypes;

    private IpManager() {
    }

    /**
     * Runs the hotspot check off the calling thread and stores the result in apEnabled later, so a
     * getIpAddress call made right after this may still see the old value.
     */
    public void updateApState(Context context) {
        AsyncManager.getInstance()
                .exeRunnable(new ApStateUpdater(this, context), null);
    }

    /**
     * Only ApStateUpdater writes this flag; getActiveNetTypes reads it and does not check the
     * hotspot itself.
     */
    boolean apEnabled = false;

    public static synchronized IpManager getInstance() {
        if (instance == null) {
            instance = new IpManager();
        }
        return instance;
    }

    /**
     * Returns the cached address of the top-priority network and scans only when that cache is
     * empty. Example: active types [1, 4] sort to [4, 1], so with a preferred hotspot apIp is
     * returned even over Ethernet; [1, 0] stays [1, 0], and ethIp wins.
     */
    public String getIpAddress(Context context) {
        List<Integer> netTypes = getActiveNetTypes(context);
        if (netTypes == null || netTypes.isEmpty()) {
            return null;
        }
        Collections.sort(netTypes, Collections.reverseOrder());
        SinkLog.i(TAG, "getIPAddress " + describeType(netTypes.get(0)));
        switch (netTypes.get(0)) {
            case TYPE_ETH0:
                if (TextUtils.isEmpty(ethIp)) {
                    updateIpAddresses(context, TYPE_ETH0);
                }
                return ethIp;
            case TYPE_MOBILE:
                if (TextUtils.isEmpty(mobileIp)) {
                    updateIpAddresses(context, TYPE_MOBILE);
                }
                return mobileIp;
            case TYPE_WLAN0:
                if (TextUtils.isEmpty(wlanIp)) {
                    updateIpAddresses(context, TYPE_WLAN0);
                }
                return wlanIp;
            case TYPE_DEFAULT_AP:
            case TYPE_PREFER_AP:
                if (TextUtils.isEmpty(apIp)) {
                    // Passing -1 matches no case in the final switch of updateIpAddresses, so apIp
                    // comes only from the hotspot branch and stays empty if
                    // NetworkUtil2.isApEnabled reports false during the scan.
                    updateIpAddresses(context, -1);
                }
                return apIp;
        }
        return null;
    }

    /**
     * Chooses the network the same way as getIpAddress but always rescans the interfaces before
     * returning, so it reflects address changes that the cache would hide.
     */
    public String getCurrentIpAddress(Context context) {
        List<Integer> netTypes = getActiveNetTypes(context);
        if (netTypes == null || netTypes.isEmpty()) {
            return null;
        }
        Collections.sort(netTypes, Collections.reverseOrder());
        SinkLog.i(TAG, "getIPAddress " + describeType(netTypes.get(0)));
        switch (netTypes.get(0)) {
            case TYPE_ETH0:
                updateIpAddresses(context, TYPE_ETH0);
                return ethIp;
            case TYPE_MOBILE:
                updateIpAddresses(context, TYPE_MOBILE);
                return mobileIp;
            case TYPE_WLAN0:
                updateIpAddresses(context, TYPE_WLAN0);
                return wlanIp;
            case TYPE_DEFAULT_AP:
            case TYPE_PREFER_AP:
                updateIpAddresses(context, -1);
                return apIp;
        }
        return null;
    }

    /**
     * True when at least one type was detected; the hotspot flag counts even when
     * ConnectivityManager reports no connection.
     */
    public boolean hasActiveNetwork(Context context) {
        List<Integer> netTypes = getActiveNetTypes(context);
        return netTypes != null && !netTypes.isEmpty();
    }

    /**
     * Mobile (3) has no label here, so it logs as its number.
     */
    private String describeType(int t) {
        switch (t) {
            case TYPE_ETH0:
                return "IP_ETH0";
            case TYPE_WLAN0:
                return "IP_WLAN0";
            case TYPE_DEFAULT_AP:
                return "DEFAULT_IP_AP";
            case TYPE_PREFER_AP:
                return "PREFER_IP_AP";
            default:
                return t + "";
        }
    }

    /**
     * Queues a full rescan with type -1. This refreshes the wired, Wi-Fi and hotspot addresses but
     * skips the per-type fallback to the first address found.
     */
    public void refreshIpAddresses(Context context) {
        refreshAsync(context, -1);
    }

    private void refreshAsync(Context context, int type) {
        AsyncManager.getInstance().exeRunnable(new IpRefreshTask(this, context, type), null);
    }

    /**
     * Scans every interface and records each non-loopback IPv4 address by display name; the wired
     * names go to ethIp and wlan0 goes to wlanIp. The getters call it synchronously, and
     * IpRefreshTask calls it on a background thread.
     */
    final void updateIpAddresses(Context context, int type) {
        Map<String, String> networkMap = new HashMap<>();
        try {
            String inetAddress;
            Enumeration<NetworkInterface> networkInterfaces = null;
            try {
                networkInterfaces = NetworkInterface.getNetworkInterfaces();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            if (networkInterfaces != null && networkInterfaces.hasMoreElements()) {
                while (networkInterfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = networkInterfaces.nextElement();
                    Enumeration<InetAddress> address = networkInterface.getInetAddresses();
                    while (address.hasMoreElements()) {
                        InetAddress inetAddress2 = address.nextElement();
                        if (!inetAddress2.isLoopbackAddress()) {
                            if (inetAddress2 instanceof Inet4Address) {
                                inetAddress = inetAddress2.getHostAddress();
                                String name = networkInterface.getDisplayName();
                                SinkLog.i(TAG, "updateIPAddress getIPAddress: " + inetAddress + " name:" + name);
                                if (TextUtils.isEmpty(inetAddress) || TextUtils.isEmpty(name)) {
                                    continue;
                                }
                                // A later address on the same interface name replaces the earlier
                                // one in the map.
                                networkMap.put(name, inetAddress);
                                if (name.equals("eth0") || name.equals("usbnet0") || name.equals("eth1")) {
                                    ethIp = inetAddress;
                                }
                                if (name.equals("wlan0")) {
                                    wlanIp = inetAddress;
                                }
                            }
                        }
                    }
                }
            } else {
                // When no interfaces are listed, the caches are cleared and only ifconfig is
                // tried, for the types recorded by the last getActiveNetTypes call. mobileIp is
                // left as it was, and the method returns before the hotspot and fallback steps.
                ethIp = null;
                wlanIp = null;
                apIp = null;
                SinkLog.i(TAG, "updateIPAddress invalid NetworkInterface");
                if (activeTypes != null && activeTypes.contains(TYPE_WLAN0)) {
                    inetAddress = getIpByIfconfig("wlan0");
                    if (!TextUtils.isEmpty(inetAddress)) {
                        wlanIp = inetAddress;
                    }
                }
                if (activeTypes != null && activeTypes.contains(TYPE_ETH0)) {
                    inetAddress = getIpByIfconfig("eth0");
                    if (!TextUtils.isEmpty(inetAddress)) {
                        ethIp = inetAddress;
                    }
                }
                return;
            }
        } catch (Exception e) {
            // An exception during the scan is logged, and processing carries on with whatever the
            // map already holds.
            SinkLog.w(TAG, e);
        }
        // While the hotspot is off, apIp is not touched, so it keeps any value from an earlier
        // scan.
        if (NetworkUtil2.isApEnabled(context)) {
            String backupIp = null;
            String wlanip = null;
            String key;
            String value;
            try {
                for (Iterator iterator = networkMap.keySet().iterator(); iterator.hasNext(); ) {
                    key = (String) iterator.next();
                    value = networkMap.get(key);
                    // An exact DEFAULT_AP_IP match wins at once, and the return also skips the
                    // per-type fallback switch below.
                    if (DEFAULT_AP_IP.equals(value)) {
                        SinkLog.i(TAG, "updateIPAddress get ap ip form map");
                        apIp = DEFAULT_AP_IP;
                        return;
                    }
                    // A wlan0 address that contains the hotspot prefix is remembered as the wlan0
                    // hotspot candidate.
                    if (value.contains(AP_IP_PREFIX) && "wlan0".equals(key)) {
                        SinkLog.i(TAG, "updateIPAddress key:" + key + ", value:" + value);
                        wlanip = value;
                    }
                    // Any interface other than the wired ones (eth0, usbnet0, eth1) and wlan0
                    // counts as a backup AP candidate. HashMap order decides which one is kept
                    // when there are several.
                    if (!"eth0".equals(key) && !"usbnet0".equals(key) && !"eth1".equals(key)
                            && !"wlan0".equals(key)) {
                        backupIp = value;
                        SinkLog.i(TAG, "updateIPAddress backIP key:" + key + " value:" + value);
                    }
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            if (TextUtils.isEmpty(backupIp) && !TextUtils.isEmpty(wlanip)) {
                apIp = wlanip;
            } else if (!TextUtils.isEmpty(backupIp) && !"TPV".equals(SessionManager.getInstance().getManufacturer())) {
                apIp = backupIp;
                SinkLog.i(TAG, "updateIPAddress use back ip " + backupIp);
            } else {
                SinkLog.i(TAG, "updateIPAddress use default ap ip");
                apIp = DEFAULT_AP_IP;
            }
        }
        // If the field for the requested type is still empty, it falls back to whichever address
        // getFirstIp picks; type -1 skips this step.
        switch (type) {
            case TYPE_ETH0:
                if (TextUtils.isEmpty(ethIp) && networkMap.size() > 0) {
                    ethIp = getFirstIp(networkMap);
                }
                break;
            case TYPE_WLAN0:
                if (TextUtils.isEmpty(wlanIp) && networkMap.size() > 0) {
                    wlanIp = getFirstIp(networkMap);
                }
                break;
            case TYPE_MOBILE:
                if (TextUtils.isEmpty(mobileIp) && networkMap.size() > 0) {
                    mobileIp = getFirstIp(networkMap);
                }
                break;
        }
    }

    /**
     * Returns the value of the first key in HashMap iteration order, which is not insertion order,
     * or "" for an empty map.
     */
    private String getFirstIp(Map<String, String> map) {
        String targetIp = "";
        if (map != null && map.size() > 0) {
            try {
                Object[] obj = map.keySet().toArray();
                if (obj.length > 0) {
                    String key = obj[0].toString();
                    targetIp = map.get(key);
                    SinkLog.w(TAG, "getFistIP use first as target ip " + key + "/" + targetIp);
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return targetIp;
    }

    /**
     * Builds the list of usable type codes from the active network plus the cached hotspot flag
     * and stores it in activeTypes. ConnectivityManager reports one active network, so at most one
     * of Ethernet, Wi-Fi and mobile is set, and an exception leaves all three false.
     */
    private List<Integer> getActiveNetTypes(Context context) {
        if (isPreferAp()) {
            apIpType = TYPE_PREFER_AP;
        } else {
            apIpType = TYPE_DEFAULT_AP;
        }
        boolean eth0 = false;
        boolean wifi = false;
        boolean mobile = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                String type = info.getTypeName();
                SinkLog.i(TAG, "getActiveNets type: " + type);
                if (type.equalsIgnoreCase("Ethernet") || type.equalsIgnoreCase("ETH")) {
                    eth0 = true;
                } else if (type.equalsIgnoreCase("WIFI")) {
                    wifi = true;
                } else if (type.equalsIgnoreCase("MOBILE")) {
                    mobile = true;
                }
            } else {
                SinkLog.w(TAG, "getActiveNets invalid networkInfo:" + info);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        boolean ap = apEnabled;
        SinkLog.i(TAG, "getActiveNets eth0:" + eth0
                + " wifi:" + wifi + " mobile:" + mobile + " ap:" + ap);
        List<Integer> activeNets = new ArrayList<>();
        if (eth0) {
            activeNets.add(TYPE_ETH0);
        }
        if (wifi) {
            activeNets.add(TYPE_WLAN0);
        }
        if (ap) {
            activeNets.add(apIpType);
        }
        // Mobile is listed only when nothing else is, so a hotspot always takes precedence over
        // mobile data.
        if (mobile && activeNets.size() == 0) {
            activeNets.add(TYPE_MOBILE);
        }
        activeTypes = activeNets;
        return activeNets;
    }

    private boolean isPreferAp() {
        boolean preferAP = false;
        // A "prefer_ip" value of 1 forces the hotspot preference and 2 turns it off; any other
        // value, including the default 0, falls back to the manufacturer and device model checks.
        int ipType = Preference.getInstanceFromApp().getInt("prefer_ip", 0);
        switch (ipType) {
            case 1:
                preferAP = true;
                break;
            case 2:
                preferAP = false;
                break;
            default:
                // No explicit preference: guess from the device
                if ("TPV".equals(SessionManager.getInstance().getManufacturer())) {
                    SinkLog.i(TAG, "isPreferAP hair");
                    preferAP = true;
                } else if ("Q3051".equals(SessionManager.getInstance().getDeviceMode())) {
                    SinkLog.i(TAG, "isPreferAP skyworth dongle");
                    preferAP = true;
                }
                break;
        }
        return preferAP;
    }

    private String getIpByIfconfig(String name) {
        String ip = null;
        try {
            String cmd = "ifconfig " + name;
            String ret = DeviceCapability.runShellCommand(cmd);
            SinkLog.i(TAG, "getIpByCmd " + ret);
            String token = "inet addr:";
            if (!TextUtils.isEmpty(ret)) {
                if (ret.contains(token) || ret.contains((token = "wlan0: ip "))) {
                    int pos1 = ret.indexOf(token);
                    String tmp = ret.substring(pos1 + token.length());
                    // If no space follows the address, indexOf gives -1 and substring throws; the
                    // catch then leaves the result null.
                    int pos2 = tmp.indexOf(" ");
                    String temp = tmp.substring(0, pos2);
                    if (!TextUtils.isEmpty(temp)) {
                        String[] strings = temp.split("\\.");
                        if (strings != null) {
                            for (int index = 0; index < strings.length; index++) {
                                if (!TextUtils.isDigitsOnly(strings[index])) {
                                    return ip;
                                }
                            }
                        }
                        ip = temp;
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return ip;
    }

    /**
     * Returns the caches in the order Wi-Fi, Ethernet, hotspot; mobileIp is not included, and
     * entries may be null or empty.
     */
    public String[] getIpAddresses() {
        return new String[]{wlanIp, ethIp, apIp};
    }
}
