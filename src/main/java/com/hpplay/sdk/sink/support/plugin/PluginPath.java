/*
 * Builds on-disk locations for plugins. Versioned plugin packages go under a root inside the
 * data_update area, and split native-library packages go under a separate so directory there. Both
 * roots are computed once when the class loads. PluginConfigStore and PluginManager check whether
 * getPluginVersionDir exists to decide whether a plugin is unpacked.
 */
package com.hpplay.sdk.sink.support.plugin;

import com.hpplay.sdk.sink.support.PluginIds;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;

import java.io.File;

public class PluginPath {
    private static final String TAG = "PluginPath";
    private static final String SPLIT_SO_DIR_FLAG = "so";
    private static String mPluginRootDir = ContextPath.jointPath(ContextPath.getPath("data_update"), BuUtils.API_VERSION, 29767);
    private static String mPluginSplitSoRootDir = ContextPath.jointPath(ContextPath.getPath("data_update"), SPLIT_SO_DIR_FLAG);
    private static final String ZIP_NAME_CLOUD_MIRROR_SO = "cloud_mirror_so.zip";
    private static final String ZIP_NAME_DESK_SO = "desk_so.zip";


    //mPluginRootDir/plugin.group/plugin.id/plugin.id-plugin.version.zip
    public static String getPluginDownloadPath(PluginConfig config) {
        // Only this getter creates its directory; the others just compute path strings. Example:
        // group G, plugin P and version 3 give root/G/P/<id>-3.zip, where <id> is
        // PluginIds.getId(config).
        String dir = getPluginDir(config);
        if (!new File(dir).exists()) {
            new File(dir).mkdirs();
        }
        return ContextPath.jointPath(dir, PluginIds.getId(config) + "-" + config.version + ".zip");
    }

    //mPluginRootDir/plugin.group/plugin.id
    public static String getPluginDir(PluginConfig config) {
        return ContextPath.jointPath(mPluginRootDir, config.group, config.pluginId);
    }

    //mPluginRootDir/plugin.group/plugin.id/plugin.version
    public static String getPluginVersionDir(PluginConfig config) {
        return ContextPath.jointPath(mPluginRootDir, config.group, config.pluginId, config.version);
    }

    //传pluginID
    public static String getSplitSoDir(String pluginID) {
        SinkLog.i(TAG, "getSplitSoDir,path: " + mPluginSplitSoRootDir + " pluginID:" + pluginID);
        return ContextPath.jointPath(mPluginSplitSoRootDir, pluginID);
    }


    public static String getSplitSoDownloadPath(String pluginID) {
        String zipName;
        // The desk library id, matched ignoring case, uses desk_so.zip; every other id gets the
        // cloud mirror zip name.
        if (PluginConstant.PLUGIN_ID_OUTSIDE_DESK_SO.equalsIgnoreCase(pluginID)) {
            zipName = ZIP_NAME_DESK_SO;
        } else {
            zipName = ZIP_NAME_CLOUD_MIRROR_SO;
        }

        return ContextPath.jointPath(mPluginSplitSoRootDir, pluginID, zipName);
    }

    //so/pluginID/md5
    public static String getSplitSoPluginPath(String pluginID) {
        return ContextPath.jointPath(mPluginSplitSoRootDir, pluginID, PluginConstant.getOutsideSoPluginMd5(pluginID));
    }


}
