/*
 * Maps a plugin id to its plugin group, jar file name and implementation class name, and builds
 * lookup keys from a group and an id. All three lookups know the same three ids and return null
 * for any other.
 */
package com.hpplay.sdk.sink.support;

import android.text.TextUtils;

import com.hpplay.sdk.sink.support.plugin.InstalledPlugin;

import java.util.ArrayList;
import java.util.List;

public class SupportConfig {
    private static final String TAG = "Support_Config";


    public static String getPluginType(String pid) {
        if ("S_WATCHER".equals(pid)) {
            return "PLUGIN_BUSINESS";
        } else if ("4".equals(pid)) {
            return "PLUGIN_MIRROR";
        } else if ("DINGDING".equals(pid)) {
            return "PLUGIN_MIRROR";
        } else {
            return null;
        }
    }

    public static String getJarName(String pid) {
        if ("S_WATCHER".equals(pid)) {
            return "business-monitor-dex.jar";
        } else if ("4".equals(pid)) {
            return "hpplay-youme-dex.jar";
        } else if ("DINGDING".equals(pid)) {
            return "hpplay-ding-dex.jar";
        } else {
            return null;
        }
    }

    public static String getImplClass(String pid) {
        if ("S_WATCHER".equals(pid)) {
            return "com.hpplay.sdk.monitor.MonitorImpl";
        } else if ("4".equals(pid)) {
            return "com.hpplay.sdk.sink.mirror.youme.YoumeImpl";
        } else if ("DINGDING".equals(pid)) {
            return "com.hpplay.sdk.sink.mirror.ding.DingImpl";
        } else {
            return null;
        }
    }


    /**
     * Public static list shared by all callers; this class itself neither reads nor writes it.
     */
    public static List<InstalledPlugin> plugins = new ArrayList<>();

    /**
     * For an id that getPluginType does not know, the type is null and so is the key; for "4" the
     * key is "PLUGIN_MIRROR-4".
     */
    public static String getPluginKey(String pid) {
        String type = getPluginType(pid);
        return makeKey(type, pid);
    }

    /**
     * A null or empty type or id yields null rather than a key with a blank half.
     */
    public static String makeKey(String type, String pid) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(pid)) {
            return null;
        }
        return type + "-" + pid;
    }

    public static String makeKey(InstalledPlugin plugin) {
        if (plugin == null) {
            return null;
        }
        return makeKey(plugin.groupID, plugin.pluginID);
    }
}
