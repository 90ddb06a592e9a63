/*
 * Front door to the plugin system, joining PluginConfigStore's descriptors with PluginLoader's
 * loaded instances. Construction wires one PluginListenerRouter into both the loader and the
 * config store, then loads every configured plugin, so Session's context must be set before
 * getInstance. Callers register per-plugin listeners by group and plugin ID and receive load,
 * failure and disable events routed by key.
 */
package com.hpplay.sdk.sink.support.plugin;

import android.text.TextUtils;

import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.support.SupportConfig;
import com.hpplay.support.ISupport;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PluginManager {
    public static String TAG = "NewPluginManager";

    private static PluginManager sInstance = null;

    /**
     * Single router for all events; events for a key with no registered listener are dropped.
     */
    private PluginListener pluginCallback = new PluginListenerRouter(this);

    /**
     * Plain HashMap, package-visible for the router; one listener per key, and a second
     * registration replaces the first.
     */
    Map<String, PluginListener> listeners = new HashMap<String, PluginListener>();

    private PluginManager() {
        // The router is installed on both sources before loadPlugins, so load callbacks have
        // somewhere to go.
        PluginLoader.getInstance().setListener(pluginCallback);
        PluginConfigStore.getInstance().setListener(pluginCallback);
        PluginLoader.getInstance().loadPlugins(Session.getInstance().mContext, PluginConfigStore.getInstance().getPlugins());
    }

    public static synchronized PluginManager getInstance() {
        if (sInstance == null) {
            sInstance = new PluginManager();
        }
        return sInstance;
    }

    public static void clearInstance() {
    }

    /**
     * Installed means a descriptor exists and its version directory is on disk; a descriptor whose
     * files are absent counts as not installed.
     */
    public boolean isInstalled(String groupID, String pluginID) {
        boolean installed = false;
        InstalledPlugin plugin = getPlugin(groupID, pluginID);
        if (plugin != null) {
            String path = PluginPath.getPluginVersionDir(plugin);
            File file = new File(path);
            if (file.exists()) {
                installed = true;
            }
        }
        return installed;
    }

    public InstalledPlugin getPlugin(String groupID, String pluginID) {
        return PluginConfigStore.getInstance().getPlugin(groupID, pluginID);
    }

    /**
     * Only looks up an already-loaded instance by key and never starts a load; an empty key gives
     * null.
     */
    public ISupport getLoadedSupport(String groupID, String pluginID) {
        String key = SupportConfig.makeKey(groupID, pluginID);
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return PluginLoader.getInstance().getPlugin(key);
    }

    /**
     * Like getLoadedSupport, this only looks up the key in PluginLoader, so it returns null until
     * loadPlugin has succeeded.
     */
    public ISupport loadSupport(InstalledPlugin plugin) {
        String key = SupportConfig.makeKey(plugin);
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return PluginLoader.getInstance().getPlugin(key);
    }

    public synchronized boolean loadPlugin(InstalledPlugin plugin) {
        return PluginLoader.getInstance().loadPlugin(Session.getInstance().mContext, plugin);
    }

    public void registerListener(String groupID, String pluginID, PluginListener listener) {
        String key = SupportConfig.makeKey(groupID, pluginID);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        listeners.put(key, listener);
    }

    public void unregisterListener(String groupID, String pluginID) {
        String key = SupportConfig.makeKey(groupID, pluginID);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        listeners.remove(key);
    }

    public void reset() {
    }
}
