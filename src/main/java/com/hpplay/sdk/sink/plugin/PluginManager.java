/*
 * Singleton front for plugins. It answers install checks and config lookups from
 * PluginConfigStore, returns instances held by PluginLoader, and keeps per-plugin listeners.
 * Construction wires one PluginCallbackDispatcher into both the loader and the config store, then
 * loads every configured plugin, so the first getInstance call triggers that loading.
 */
package com.hpplay.sdk.sink.plugin;

import android.text.TextUtils;

import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.support.SupportConfig;
import com.hpplay.support.ISupport;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PluginManager {
    public static String TAG = "NewPluginManager";
    private static PluginManager instance;
    /**
     * Listeners keyed by SupportConfig.joinKey. There is one per key, and a later addListener
     * replaces the earlier one. PluginCallbackDispatcher reads this map when events arrive.
     */
    Map<String, PluginListener> pluginListeners = new HashMap<>();
    private PluginListener callbackProxy = new PluginCallbackDispatcher(this);

    private PluginManager() {
        PluginLoader.getInstance().setListener(callbackProxy);
        PluginConfigStore.getInstance().setListener(callbackProxy);
        PluginLoader.getInstance().loadPlugins(SessionManager.getInstance().appContext, PluginConfigStore.getInstance().getPlugins());
    }

    public synchronized static PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    /**
     * Installed means a config record exists and its version directory is on disk. A record whose
     * directory is gone reports false.
     */
    public boolean isPluginInstalled(String pluginGroupId, String pluginId) {
        PluginInfo installedPlugin = getPluginInfo(pluginGroupId, pluginId);
        if (installedPlugin != null) {
            String dir = PluginPaths.getVersionDir(installedPlugin);
            if (new File(dir).exists()) {
                return true;
            }
        }
        return false;
    }

    public PluginInfo getPluginInfo(String groupId, String pluginId) {
        return PluginConfigStore.getInstance().getPlugin(groupId, pluginId);
    }

    /**
     * Both overloads ask PluginLoader for the instance under the plugin's key. They return null
     * without calling it when the key is empty.
     */
    public ISupport loadPlugin(String groupId, String pluginId) {
        String key = SupportConfig.joinKey(groupId, pluginId);
        if (!TextUtils.isEmpty(key)) {
            return PluginLoader.getInstance().getPlugin(key);
        }
        return null;
    }

    public ISupport loadPlugin(PluginInfo plugin) {
        String key = SupportConfig.getPluginKey(plugin);
        if (!TextUtils.isEmpty(key)) {
            return PluginLoader.getInstance().getPlugin(key);
        }
        return null;
    }

    /**
     * Loads the plugin through PluginLoader with the app context. The method is synchronized on
     * the manager, so two adds never run at once.
     */
    public synchronized boolean addPlugin(PluginInfo config) {
        boolean result = PluginLoader.getInstance().loadPlugin(
                SessionManager.getInstance().appContext,
                config);
        return result;
    }

    public void addListener(String groupId, String pluginId, PluginListener listener) {
        String key = SupportConfig.joinKey(groupId, pluginId);
        if (!TextUtils.isEmpty(key)) {
            pluginListeners.put(key, listener);
        }
    }

    public void removeListener(String groupId, String pluginId) {
        String key = SupportConfig.joinKey(groupId, pluginId);
        if (!TextUtils.isEmpty(key)) {
            pluginListeners.remove(key);
        }
    }

    public void release() {

    }

    public static void reset() {

    }
}
