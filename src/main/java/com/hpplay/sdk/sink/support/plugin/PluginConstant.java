/*
 * Holds the group names, plugin ids and load-mode values used to key plugin configurations, plus
 * helpers for plugins that supply native libraries from outside. Those outside entries take their
 * version from AppIdHelper.getVersion, read once when the class initializes. They are built with
 * no class or implementation name.
 */
package com.hpplay.sdk.sink.support.plugin;

import com.hpplay.sdk.sink.upgrade.support.AppIdHelper;

public class PluginConstant {
    public static final String PLUGIN_GROUP_MIRROR = "PLUGIN_MIRROR";
    public static final String PLUGIN_GROUP_BUSINESS = "PLUGIN_BUSINESS";
    public static final String PLUGIN_ID_NE = "6";
    public static final String PLUGIN_ID_TRTC = "1";
    public static final String PLUGIN_ID_ZEGO = "5";
    public static final String PLUGIN_ID_DING = "DINGDING";
    public static final String PLUGIN_ID_YOUME = "4";
    public static final String PLUGIN_ID_SERVICE_MONITOR = "S_WATCHER";
    public static final String PLUGIN_ID_LERTC_P2P = "7";

    public static final String PLUGIN_GROUP_OUTSIDE_SO = "PLUGIN_OUTSIDE_SO";
    public static final String PLUGIN_ID_OUTSIDE_MIRROR_SO = "mirror_so";
    public static final String PLUGIN_ID_OUTSIDE_DESK_SO = "desk_so";
    public static final int PLUGIN_VERSION_OUTSIDE_SO = AppIdHelper.getVersion();

    public static final int LOAD_AUTO = 1;
    public static final int LOAD_MANUAL = 2;

    /**
     * Builds a new config on each call for an outside library id; nothing is stored or registered.
     */
    public static PluginConfig getOutsideSoInstalledPlugin(String pluginId) {
        PluginConfig config = new PluginConfig(PLUGIN_GROUP_OUTSIDE_SO, pluginId,
                PLUGIN_VERSION_OUTSIDE_SO
                , null, null);
        return config;
    }

    public static String getOutsideSoPluginMd5(String pluginId) {
        PLUGIN_ID_OUTSIDE_DESK_SO.equalsIgnoreCase(pluginId);
        return "";
    }
}
