/*
 * Loads plugin code at runtime: each PluginInfo is unpacked into its version directory, either
 * from bundled assets or from a downloaded archive, then its dex is opened with a DexClassLoader
 * and the named support class is instantiated and cached by plugin key. loadPlugins hands a whole
 * map to a background task, while loadPlugin handles one plugin synchronously and tells the
 * listener of success or failure. On failure the version directory and stored record are removed
 * and the plugin is requested again from the downloader.
 */
package com.hpplay.sdk.sink.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.support.SupportConfig;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.APIConstants;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.support.ISupport;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginLoader {
    private final static String logTag = "PluginLoader";
    /**
     * Instantiated supports keyed by SupportConfig.getPluginKey; a hit lets loadPlugin return true
     * without unpacking again.
     */
    private ConcurrentHashMap<String, ISupport> plugins = new ConcurrentHashMap<>();
    private PluginListener listener;
    private static PluginLoader instance;

    private PluginLoader() {
    }

    public synchronized static PluginLoader getInstance() {
        if (instance == null) {
            instance = new PluginLoader();
        }
        return instance;
    }

    public void setListener(PluginListener listener) {
        this.listener = listener;
    }

    public void loadPlugins(Context context, Map<String, PluginInfo> plugins) {
        AsyncManager.getInstance().exeRunnable(new PluginLoadTask(this, plugins, context), null);
    }

    /**
     * Returns the version directory path on success or an empty string on failure, which
     * loadPlugin treats as not unpacked. An existing directory counts as already unpacked, so
     * nothing is extracted again.
     */
    final synchronized String unzipPlugin(Context context, PluginInfo plugin) {
        boolean ret = false;
        String unzipPath = PluginPaths.getVersionDir(plugin);
        try {
            if (!new File(unzipPath).exists()) {
                new File(unzipPath).mkdirs();
                //判断插件是内置的还是下载过来的
                if (plugin.path.startsWith("hpplay/dat/")) {
                    //从assets文件夹中拷贝解压
                    ret = BPIFileUtil.unZipAssetsFolder(context, plugin.path, unzipPath);
                } else {
                    //解压到升级目录
                    String out = BPIFileUtil.unzipFileToPath(plugin.path, unzipPath);
                    // A downloaded archive counts as unpacked only when the unzip call returns
                    // non-empty output.
                    if (!TextUtils.isEmpty(out)) {
                        ret = true;
                    }
                }
            } else {
                ret = true;
            }
        } catch (Exception e) {
            SinkLog.w(logTag, e);
        }
        return ret ? unzipPath : "";
    }

    public synchronized boolean loadPlugin(Context context, PluginInfo plugin) {
        if (plugin == null) {
            SinkLog.w(logTag, "load ignore, invalid input");
            return false;
        }

        if (TextUtils.isEmpty(plugin.support)) {
            SinkLog.w(logTag, "load ignore," + plugin.groupId + "/" + plugin.pluginId);
            return false;
        }

        // Repeated calls for a cached key return true without creating a second class loader.
        ISupport support = plugins.get(SupportConfig.getPluginKey(plugin));
        if (support != null) {
            SinkLog.w(logTag, "load ignore, already loaded." + plugin.groupId + "/" + plugin.pluginId);
            return true;
        }

        //解压后的路径
        String currentPath = unzipPlugin(context, plugin);

        if (!TextUtils.isEmpty(currentPath)) {
            try {
                // The unpacked directory serves as the base for the dex file, the optimized output
                // directory and the native library path.
                DexClassLoader loader = new DexClassLoader(ContextPath.jointPath(currentPath, plugin.dexName), currentPath, currentPath, APIConstants.sClassLoader);
                // The class needs a public no-argument constructor; a class that does not
                // implement ISupport throws on the cast, lands in the catch and counts as a
                // failure.
                support = (ISupport) loader.loadClass(plugin.support).newInstance();
                plugins.put(SupportConfig.getPluginKey(plugin), support);

                if (listener != null) {
                    listener.onPluginLoaded(SupportConfig.getPluginKey(plugin), support);
                }

                SinkLog.i(logTag, "loadPlugin success:" + plugin.dexName + " / " + plugin.version);
                return true;
            } catch (Exception e) {
                SinkLog.w(logTag, e);
            }
        }

        // Reached when unpacking returned an empty path or loading threw.
        SinkLog.i(logTag, "loadPlugin failed:" + plugin.dexName + " / " + plugin.version);

        if (listener != null) {
            listener.onPluginLoadFailed(SupportConfig.getPluginKey(plugin), -1, -1);
        }

        //删除版本目录
        BPIFileUtil.deleteDir(new File(PluginPaths.getVersionDir(plugin)));

        //删除记录
        PluginConfigStore.getInstance().removePlugin(plugin);

        //重新获取
        PluginDownloader.getInstance().requestPluginById(plugin);

        return false;
    }

    /**
     * Returns null for a key that has not been loaded.
     */
    public ISupport getPlugin(String key) {
        return plugins.get(key);
    }

    /**
     * Keeps only the current version directory: loose files and every other subdirectory are
     * deleted. The match is on absolute path strings, so versionPath must be in the same absolute
     * form to survive.
     */
    public void cleanPluginDir(PluginInfo plugin) {
        try {
            String pluginPath = PluginPaths.getPluginDir(plugin);
            String versionPath = PluginPaths.getVersionDir(plugin);

            //删除旧的拓展插件版本
            File[] files = new File(pluginPath).listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        file.delete();
                        continue;
                    }

                    if (TextUtils.equals(file.getAbsolutePath(), versionPath)) {
                        continue;
                    }
                    BPIFileUtil.deleteDir(file);
                }
            }
        } catch (Exception e) {
            SinkLog.w(logTag, e);
        }
    }

    public void clearPlugins() {
        plugins.clear();
    }

    /**
     * Drops the singleton without clearing its cache; the next getInstance builds an empty loader
     * with no listener.
     */
    public static void reset() {
        instance = null;
    }

}
