package com.hpplay.sdk.sink.support;

import android.text.TextUtils;

import com.hpplay.sdk.sink.support.plugin.PluginConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Plugin ids as this SDK version names them: a plugin is known by "group-pluginId" (for example
 * "PLUGIN_MIRROR-DINGDING"), which keys the config store, the loaded plugins, their listeners and
 * the running downloads. The group, jar and entry class of each known plugin come from SupportConfig.
 */
public class PluginIds {

    /**
     * Plugins shipped inside the app (zipSource under assets "hpplay/dat/"); this build ships none,
     * so every plugin comes from the plugin server.
     */
    public static final List<PluginConfig> builtinConfigs = new ArrayList<>();

    /**
     * @return "group-pluginId", or null when either part is empty
     */
    public static String getId(String group, String pluginId) {
        if (TextUtils.isEmpty(group) || TextUtils.isEmpty(pluginId)) {
            return null;
        }
        return group + "-" + pluginId;
    }

    public static String getId(PluginConfig config) {
        return config == null ? null : getId(config.group, config.pluginId);
    }

    /** The id of a known plugin, its group taken from SupportConfig; null for an unknown plugin. */
    public static String getIdByPluginId(String pluginId) {
        return getId(SupportConfig.getPluginType(pluginId), pluginId);
    }

    public static String getPluginId(PluginConfig config) {
        return getId(config);
    }

    public static String getDownloadKey(PluginConfig config) {
        return getId(config);
    }

    public static String getDownloadKeyById(String group, String pluginId) {
        return getId(group, pluginId);
    }

    /** The class inside the plugin's dex that implements ISupport; null for an unknown plugin. */
    public static String getClassName(String pluginId) {
        return SupportConfig.getImplClass(pluginId);
    }

    public static String getPluginImpl(String pluginId) {
        return getClassName(pluginId);
    }

    /** The dex jar inside the plugin archive; null for an unknown plugin. */
    public static String getImplName(String pluginId) {
        return SupportConfig.getJarName(pluginId);
    }
}
