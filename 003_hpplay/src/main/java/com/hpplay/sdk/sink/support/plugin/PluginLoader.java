/*
 * Keeps one process-wide loader that unpacks installed plugin archives into per-version
 * directories, loads each plugin's entry class through a DexClassLoader and caches the resulting
 * ISupport objects under their SupportConfig key. loadPlugins hands a whole map to a background
 * PluginAutoLoadTask, while loadPlugin handles one plugin in the caller's thread: check the cache,
 * unpack if needed, instantiate the class, then tell the listener. A failed load undoes itself by
 * deleting the version directory, dropping the plugin from PluginConfigStore and asking
 * PluginDownLoader for a fresh copy.
 */
package com.hpplay.sdk.sink.support.plugin;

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

///////////////////////////////////////////////
//    Plugin Loader                       //

public class PluginLoader {
    private static final String LOG_TAG = "PluginLoader";

    /**
     * Lazily creates the shared instance; the class-level lock keeps two threads from each
     * building one.
     */
    public static synchronized PluginLoader getInstance() {
        if (instance == null) instance = new PluginLoader();
        return instance;
    }

    /**
     * Only drops the static reference, so the next getInstance starts with an empty cache and no
     * listener.
     */
    public static void reset() {
        instance = null;
    }

    private static PluginLoader instance;

    private PluginLoader() {
    }

    /**
     * A single listener; setListener replaces any earlier one, and null means load results are
     * only logged.
     */
    private PluginListener listener;

    public void setListener(PluginListener listener) {
        this.listener = listener;
    }

    /**
     * Keyed by SupportConfig.makeKey(plg); a concurrent map lets getPlugin read without taking the
     * instance lock that loadPlugin holds.
     */
    private ConcurrentHashMap<String, ISupport> plugins = new ConcurrentHashMap<>();

    public void loadPlugins(Context context, Map<String, InstalledPlugin> plgs) {
        // Returns at once; the loading runs on AsyncManager under the task name "atoPlg".
        AsyncManager.getInstance().exeRunnable("atoPlg", new PluginAutoLoadTask(this, plgs, context), null);
    }

    /**
     * Returns the version directory on success and an empty string on any failure, which
     * loadPlugin tests with TextUtils.isEmpty. A directory that already exists is taken as already
     * unpacked and is not opened again.
     */
    final synchronized String unzipPlugin(Context context, InstalledPlugin plg) {
        boolean b = false;
        final String pluginDir = PluginPath.getPluginVersionDir(plg);
        try {
            if (!new File(pluginDir).exists()) {
                new File(pluginDir).mkdirs();
                // Paths with this prefix are unpacked as assets through the Context; any other
                // path is treated as a zip file on disk.
                if (plg.path.startsWith("hpplay/dat/")) {
                    b = BPIFileUtil.unZipAssetsFolder(context, plg.path, pluginDir);
                } else {
                    // unzipFileToPath signals success by returning a non-empty string.
                    b = !TextUtils.isEmpty(BPIFileUtil.unzipFileToPath(plg.path, pluginDir));
                }
            } else {
                b = true;
            }
        } catch (Exception e) {
            // An exception leaves b false, so the caller gets an empty string.
            SinkLog.w(LOG_TAG, e);
        }
        return b ? pluginDir : "";
    }

    /**
     * Returns true when the plugin was already cached or loads now, false for null input, an empty
     * entry class name, or any unpack or class-loading failure.
     */
    public synchronized boolean loadPlugin(Context context, InstalledPlugin plg) {
        if (plg == null) {
            SinkLog.w(LOG_TAG, "load ignore, invalid input");
            return false;
        }
        if (TextUtils.isEmpty(plg.support)) {
            SinkLog.w(LOG_TAG, "load ignore," + plg.groupID + "/" + plg.pluginID);
            return false;
        }
        // A repeat request ends here before touching the disk or creating another class loader.
        if (getPlugin(SupportConfig.makeKey(plg)) != null) {
            SinkLog.w(LOG_TAG, "load ignore, already loaded."
                    + plg.groupID + "/" + plg.pluginID);
            return true;
        }
        final String pluginDir = unzipPlugin(context, plg);
        if (!TextUtils.isEmpty(pluginDir)) {
            try {
                // The dex file is dexName inside the version directory, and that same directory
                // serves as the optimized-output and native-library path.
                // APIConstants.sClassLoader is the parent, which the cast to ISupport below relies
                // on.
                DexClassLoader loader = new DexClassLoader(ContextPath.jointPath(pluginDir, plg.dexName),
                        pluginDir, pluginDir, APIConstants.sClassLoader);
                // The entry class needs a public no-argument constructor; if it is not an
                // ISupport, the ClassCastException is caught below and the failure path runs.
                final ISupport support = (ISupport) loader.loadClass(plg.support).newInstance();
                // The plugin is cached before the listener runs, so the callback can already find
                // it through getPlugin.
                plugins.put(SupportConfig.makeKey(plg), support);
                if (listener != null) {
                    listener.onPluginLoaded(SupportConfig.makeKey(plg), support);
                }
                SinkLog.i(LOG_TAG, "loadPlugin success:" + plg.dexName + " / " + plg.version);
                return true;
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, e);
            }
        }

        // Reached both when unpacking returned nothing and when class loading threw.
        SinkLog.i(LOG_TAG, "loadPlugin failed:" + plg.dexName + " / " + plg.version);
        if (listener != null) {
            listener.onPluginLoadFailed(SupportConfig.makeKey(plg), -1, -1);
        }
        // The directory is deleted first so the next unzipPlugin does not find it and reuse bad
        // contents; then the config entry is dropped and a new download is requested.
        BPIFileUtil.deleteDir(new File(PluginPath.getPluginVersionDir(plg)));
        PluginConfigStore.getInstance().removePlugin(plg);
        PluginDownLoader.getInstance().requestPlugin(plg);
        return false;
    }

    public ISupport getPlugin(String supportId) {
        return plugins.get(supportId);
    }

    /**
     * Deletes every loose file in the plugin directory and every subdirectory except the current
     * version's. The match is an exact string compare against getAbsolutePath, so
     * getPluginVersionDir must return the same absolute spelling or the current version is deleted
     * too.
     */
    public void clearOldVersions(InstalledPlugin plg) {
        try {
            String pluginDir = PluginPath.getPluginDir(plg);
            String pluginVersionDir = PluginPath.getPluginVersionDir(plg);
            File[] files = new File(pluginDir).listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isFile()) {
                        f.delete();
                    } else if (!TextUtils.equals(f.getAbsolutePath(), pluginVersionDir)) {
                        //delete old version plugin
                        BPIFileUtil.deleteDir(f);
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, e);
        }
    }

    /**
     * Empties only the in-memory cache; unpacked files on disk stay, so a later loadPlugin reuses
     * them.
     */
    public void clearPlugins() {
        plugins.clear();
    }


}
