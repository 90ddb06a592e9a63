/*
 * Computes where plugin files live: a root fixed once in the static initializer, then group id,
 * plugin id and, for a version directory, the version. Only getZipPath creates directories.
 */
package com.hpplay.sdk.sink.plugin;

import com.hpplay.sdk.sink.support.SupportConfig;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.util.SinkUtils2;

import java.io.File;

public class PluginPaths {
    private static final String logTag = "PluginPath";
    private static String rootDir = null;

    static {
        rootDir = ContextPath.jointPath(ContextPath.getPath("data_update"), SinkUtils2.sdkVersion, 25730);
    }

    public static String getZipPath(PluginInfo plugin) {
        String storePath = getPluginDir(plugin);
        // Creates the plugin directory before its zip path is handed out; the mkdirs result is not
        // checked.
        if (!new File(storePath).exists()) {
            new File(storePath).mkdirs();
        }

        return ContextPath.jointPath(storePath, SupportConfig.getPluginKey(plugin) + "-" + plugin.version + ".zip");
    }

    public static String getPluginDir(PluginInfo plugin) {
        return ContextPath.jointPath(rootDir, plugin.groupId, plugin.pluginId);
    }

    public static String getVersionDir(PluginInfo plugin) {
        return ContextPath.jointPath(rootDir, plugin.groupId, plugin.pluginId, plugin.version);
    }
}
