/*
 * Constants for plugin groups, plugin IDs and load modes, plus a factory for descriptors of the
 * outside .so plugins.
 */
package com.hpplay.sdk.sink.support.plugin;

import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;

public class PluginConstant {

    public static final String PLUGIN_GROUP_BUSINESS = "PLUGIN_BUSINESS";
    public static final String PLUGIN_GROUP_MIRROR = "PLUGIN_MIRROR";
    public static final String PLUGIN_GROUP_OUTSIDE_SO = "PLUGIN_OUTSIDE_SO";
    public static final String PLUGIN_ID_TRTC = "1";
    public static final String PLUGIN_ID_DING = "DINGDING";
    public static final String PLUGIN_ID_YOUME = "4";
    public static final String PLUGIN_ID_ZEGO = "5"; // zego
    public static final String PLUGIN_ID_NE = "6";
    public static final String PLUGIN_ID_OUTSIDE_DESK_SO = "desk_so";
    public static final String PLUGIN_ID_OUTSIDE_MIRROR_SO = "mirror_so";
    public static final String PLUGIN_ID_SERVICE_MONITOR = "S_WATCHER";

    public static final int LOAD_AUTO = 1;
    public static final int LOAD_MANUAL = 2;
    /**
     * Read once at class load; each descriptor from getOutsideSoInstalledPlugin carries this
     * version, with no dex name and no support class.
     */
    public static final int PLUGIN_VERSION_OUTSIDE_SO = BuildConfigSupport.getBuVersionCode();

    public static InstalledPlugin getOutsideSoInstalledPlugin(String pluginID) {
        return new InstalledPlugin(PluginConstant.PLUGIN_GROUP_OUTSIDE_SO, pluginID, PluginConstant.PLUGIN_VERSION_OUTSIDE_SO, null, null);
    }

    /**
     * The result becomes the last path segment in PluginPath.getSplitSoPluginPath.
     */
    public static String getOutsideSoPluginMd5(String pluginId) {
        String pluginMd5 = "";
        if (PluginConstant.PLUGIN_ID_OUTSIDE_DESK_SO.equalsIgnoreCase(pluginId)) {
        }
        return pluginMd5;
    }
}
