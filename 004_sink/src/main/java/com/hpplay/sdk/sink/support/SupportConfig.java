/*
 * Maps three known plugin ids to a plugin type, a dex jar file name and an implementation class
 * name, and builds lookup keys of the form type-id. All three getters use the same if-chain, so an
 * unknown or null id yields null from each. The static plugins list is shared, mutable state open
 * to any caller.
 */
package com.hpplay.sdk.sink.support;

import android.text.TextUtils;

import com.hpplay.sdk.sink.plugin.PluginInfo;

import java.util.ArrayList;
import java.util.List;

public class SupportConfig {
    private static final String TAG = "Support_Config";
    private static final int CONFIG_VERSION = 105;

    public static List<PluginInfo> plugins = new ArrayList<PluginInfo>();

    public static String getPluginType(String pluginId) {
        String result = null;
        if ("S_WATCHER".equals(pluginId)) {
            result = "PLUGIN_BUSINESS";
        } else if ("YOUMI".equals(pluginId)) {
            result = "PLUGIN_MIRROR";
        } else if ("DINGDING".equals(pluginId)) {
            result = "PLUGIN_MIRROR";
        }
        return result;
    }

    public static String getJarName(String pluginId) {
        String result = null;
        if ("S_WATCHER".equals(pluginId)) {
            result = "business-monitor-dex.jar";
        } else if ("YOUMI".equals(pluginId)) {
            result = "hpplay-youme-dex.jar";
        } else if ("DINGDING".equals(pluginId)) {
            result = "hpplay-ding-dex.jar";
        }
        return result;
    }

    public static String getImplClass(String pluginId) {
        String result = null;
        if ("S_WATCHER".equals(pluginId)) {
            result = "com.hpplay.sdk.monitor.MonitorImpl";
        } else if ("YOUMI".equals(pluginId)) {
            result = "com.hpplay.sdk.sink.mirror.youme.YoumeImpl";
        } else if ("DINGDING".equals(pluginId)) {
            result = "com.hpplay.sdk.sink.mirror.ding.DingImpl";
        }
        return result;
    }

    /**
     * Turns a bare id into its key: "YOUMI" gives type PLUGIN_MIRROR and so "PLUGIN_MIRROR-YOUMI";
     * an unmapped id gives a null type and therefore a null key.
     */
    public static String getPluginId(String pluginId) {
        String pluginType = getPluginType(pluginId);

        return joinKey(pluginType, pluginId);
    }

    /**
     * Returns null unless both parts are non-empty, so callers must handle a null key.
     */
    public static String joinKey(String pluginType, String pluginId) {
        String result = null;

        if (!TextUtils.isEmpty(pluginType) && !TextUtils.isEmpty(pluginId)) {
            result = pluginType + "-" + pluginId;
        }
        return result;
    }

    /**
     * Uses the PluginInfo's groupId as the type part; a null info gives null.
     */
    public static String getPluginKey(PluginInfo pluginInfo) {
        String result = null;
        if (null != pluginInfo) {
            result = joinKey(pluginInfo.groupId, pluginInfo.pluginId);
        }
        return result;
    }
}
