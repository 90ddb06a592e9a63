/*
 * Turns plugin configurations into live ISupport instances loaded from dex files, and keeps them
 * in a map keyed by PluginIds.getPluginId. autoLoadPlugins hands the config pool to a
 * PluginAutoLoadTask run through AsyncManager. loadPlugin prepares an unpacked version directory,
 * builds a DexClassLoader over it, creates the configured class, stores the instance and notifies
 * the listener. On failure it deletes that directory, removes the stored config and asks
 * PluginDownLoader for the plugin again. The loader is a lazily created singleton, and loadPlugin
 * and prepareVersionDir lock on it.
 */
package com.hpplay.sdk.sink.support.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.support.PluginIds;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.APIConstants;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.support.ISupport;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 插件加载类
 */
public class PluginLoader {
    private final static String TAG = "PluginLoader";
    private static PluginLoader instance;
    /**
     * May be null, in which case load results are not reported.
     */
    private PluginListener listener;

    private PluginLoader() {
    }

    public static synchronized PluginLoader getInstance() {
        if (instance == null) {
            instance = new PluginLoader();
        }
        return instance;
    }

    /**
     * Keys come from PluginIds.getPluginId(plugin), so callers of getPlugin must use the same key
     * form.
     */
    private ConcurrentHashMap<String, ISupport> loadedPlugins = new ConcurrentHashMap<String, ISupport>();

    public void setListener(PluginListener listener) {
        this.listener = listener;
    }

    public void autoLoadPlugins(Context mContext, Map<String, PluginConfig> configPool) {
        // Returns at once; loading happens later on the task, which is given this loader.
        AsyncManager.getInstance().exeRunnable("atoPlg", new PluginAutoLoadTask(this, configPool, mContext), null);
    }

    //准备插件版本目录，目录不存在时解压插件
    final synchronized String prepareVersionDir(Context mContext, PluginConfig plugin) {

        // An existing directory is taken as ready without checking its contents, so a
        // half-unpacked directory is reused as is.
        boolean bReady = true;
        String versionDir = PluginPath.getPluginVersionDir(plugin);
        try {
            File pluginPath = new File(versionDir);
            if (!pluginPath.exists()) {
                pluginPath.mkdirs();
                // Sources under this prefix are read from the app assets; any other source is
                // treated as a file path.
                if (plugin.zipSource.startsWith("hpplay/dat/")) {
                    //assets中的插件
                    if (!BPIFileUtil.unZipAssetsFolder(mContext, plugin.zipSource, versionDir)) {
                        bReady = false;
                    }
                } else {
                    String unzipResult = BPIFileUtil.unzipFileToPath(plugin.zipSource, versionDir);
                    // An empty result from unzipFileToPath marks a failed unpack.
                    if (TextUtils.isEmpty(unzipResult)) {
                        bReady = false;
                    }
                }
            }

        } catch (Exception e) {
            SinkLog.w(TAG, e);
            bReady = false;
        }
        // An empty string tells loadPlugin that preparation failed.
        return bReady ? versionDir : "";
    }

    public synchronized boolean loadPlugin(Context mContext, PluginConfig plugin) {
        if (plugin == null) {
            SinkLog.w(TAG, "load ignore, invalid input");
            return false;
        }
        if (TextUtils.isEmpty(plugin.className)) {
            SinkLog.w(TAG, "load ignore," + plugin.group + "/" + plugin.pluginId);
            return false;
        }
        // A plugin that is already loaded returns true with no listener callback and no file work.
        ISupport obj = loadedPlugins.get(PluginIds.getPluginId(plugin));
        if (obj != null) {
            SinkLog.w(TAG, "load ignore, already loaded." + plugin.group + "/" + plugin.pluginId);
            return true;
        }

        boolean bLoaded = false;
        String versionDir = prepareVersionDir(mContext, plugin);
        if (!TextUtils.isEmpty(versionDir)) {
            try {
                // Both the optimized dex output and the native libraries go in the version
                // directory, with APIConstants.sClassLoader as parent.
                DexClassLoader classLoader = new DexClassLoader(
                        ContextPath.jointPath(versionDir, plugin.dexPath), //classesXX.dex路径
                        versionDir, //优化后dex存放路径
                        versionDir, //so存放路径
                        APIConstants.sClassLoader);

                //构建组件实例
                Class<?> pluginImpl = classLoader.loadClass(plugin.className);
                // Needs a public no-argument constructor; a class that does not implement ISupport
                // throws here and takes the failure path below.
                ISupport instance = (ISupport) pluginImpl.newInstance();

                loadedPlugins.put(PluginIds.getPluginId(plugin), instance);

                if (listener != null) {
                    listener.onPluginLoaded(PluginIds.getPluginId(plugin), instance);
                }
                SinkLog.i(TAG, "loadPlugin success:" + plugin.dexPath + " / " + plugin.version);
                bLoaded = true;
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }

        // Reached both when preparation returned an empty path and when class loading threw.
        if (!bLoaded) {
            SinkLog.i(TAG, "loadPlugin failed:" + plugin.dexPath + " / " + plugin.version);
            if (listener != null) {
                listener.onPluginLoadFailed(PluginIds.getPluginId(plugin), -1, -1);
            }
            //清理文件夹
            BPIFileUtil.deleteDir(new File(versionDir));
            //删除记录
            PluginConfigStore.getInstance().removeConfig(plugin);
            //再次请求插件
            PluginDownLoader.getInstance().requestPluginById(plugin);
        }


        return bLoaded;
    }

    /**
     * Returns null for a plugin that is not loaded.
     */
    public ISupport getPlugin(String key) {
        return loadedPlugins.get(key);
    }

    /**
     * 清理插件目录下的文件和旧的版本目录，保留当前版本目录
     */
    public void removeOldVersions(PluginConfig plugin) {
        try {
            String pluginPath = PluginPath.getPluginDir(plugin);
            String versionDir = PluginPath.getPluginVersionDir(plugin);
            File dirFile = new File(pluginPath);
            File[] items = dirFile.listFiles();
            // listFiles gives null when the plugin directory is missing or is not a directory.
            if (items == null) {
                return;
            }
            for (File item : items) {
                if (item.isFile()) {
                    item.delete();
                } else {
                    // A plain string comparison, so it keeps the directory only when
                    // getPluginVersionDir returns the same absolute form.
                    if (!TextUtils.equals(item.getAbsolutePath(), versionDir)) {
                        BPIFileUtil.deleteDir(item);
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public void clearPlugins() {
        // Only forgets the instances; plugin directories on disk stay.
        loadedPlugins.clear();
    }

    //重置插件加载类
    public static void resetInstance() {
        // The next getInstance call builds a new loader with an empty map and no listener.
        instance = null;
    }
}
