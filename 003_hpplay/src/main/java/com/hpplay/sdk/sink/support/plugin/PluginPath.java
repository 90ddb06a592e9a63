/*
 * Builds filesystem paths for plugin archives and directories under the update data directory.
 * Versioned plugins live under a root that includes the SDK version, laid out as
 * group/plugin/version, with downloaded zips in the group/plugin directory. Split .so plugins use
 * a separate "so" root keyed by plugin ID.
 */
package com.hpplay.sdk.sink.support.plugin;

import com.hpplay.sdk.sink.support.SupportConfig;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuildInfo;

import java.io.File;

public class PluginPath {
    private final static String TAG = "PluginPath";
    private static final String SPLIT_SO_DIR_FLAG = "so";
    /**
     * Both roots are computed once at class load, so the base path and SDK version are fixed for
     * the process.
     */
    private static String mPluginRootDir = ContextPath.jointPath(ContextPath.getPath("data_update"), BuildInfo.sdkVersion, 28108);
    private static String mPluginSplitSoRootDir = ContextPath.jointPath(ContextPath.getPath("data_update"), SPLIT_SO_DIR_FLAG);
    private static final String ZIP_NAME_DESK_SO = "desk_so.zip";
    private static final String ZIP_NAME_CLOUD_MIRROR_SO = "cloud_mirror_so.zip";

    /********************
     * zip包下载路径
     *******************/
    public static String getPluginDownloadPath(InstalledPlugin plugin) {
        // Creates the plugin directory if needed so the zip can be written there; for group G,
        // plugin P, version 3 the file is <root>/G/P/<makeKey>-3.zip.
        String rootDir = getPluginDir(plugin);
        if (!new File(rootDir).exists()) {
            new File(rootDir).mkdirs();
        }
        return ContextPath.jointPath(rootDir, SupportConfig.makeKey(plugin) + "-" + plugin.version + ".zip");
    }

    /********************
     * 插件目录
     *******************/
    public static String getPluginDir(InstalledPlugin plugin) {
        return ContextPath.jointPath(mPluginRootDir, plugin.groupID, plugin.pluginID);
    }

    /********************
     * 具体版本的插件目录
     *******************/
    public static String getPluginVersionDir(InstalledPlugin plugin) {
        // The presence of this directory is what PluginManager.isInstalled and syncPluginConfig
        // test.
        return ContextPath.jointPath(mPluginRootDir, plugin.groupID, plugin.pluginID, plugin.version);
    }

    /************************************************** so文件路径 ********************************************************/
    public static String getSplitSoDir(String pluginID) {
        SinkLog.i(TAG, "getSplitSoDir,path: " + mPluginSplitSoRootDir + " pluginID:" + pluginID);
        return ContextPath.jointPath(mPluginSplitSoRootDir, pluginID);
    }

    /********************
     * zip包下载路径
     *******************/
    public static String getSplitSoDownloadPath(String pluginID) {
        String fileName;
        // Only the desk .so ID, matched case-insensitively, gets its own zip name; every other ID
        // maps to the cloud mirror zip.
        if (PluginConstant.PLUGIN_ID_OUTSIDE_DESK_SO.equalsIgnoreCase(pluginID)) {
            fileName = ZIP_NAME_DESK_SO;
        } else {
            fileName = ZIP_NAME_CLOUD_MIRROR_SO;
        }
        return ContextPath.jointPath(mPluginSplitSoRootDir, pluginID, fileName);
    }

    /**
     * 带md5的路径
     */
    public static String getSplitSoPluginPath(String pluginID) {
        String pluginMd5 = PluginConstant.getOutsideSoPluginMd5(pluginID);
        return ContextPath.jointPath(mPluginSplitSoRootDir, pluginID, pluginMd5);
    }
    /************************************************** so文件路径 ********************************************************/
}
