/*
 * Front end over PluginConfigStore and PluginLoader: it reports whether a plugin is installed,
 * returns loaded ISupport instances by group and plugin id, and loads plugins on request. Creating
 * the singleton registers one PluginListenerRouter with both the loader and the store, then
 * auto-loads plugins from the store's configurations. The first getInstance therefore also builds
 * the store and needs Session's context to be available.
 */
package com.hpplay.sdk.sink.support.plugin;

import android.text.TextUtils;

import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.support.PluginIds;
import com.hpplay.support.ISupport;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PluginManager {
    private static PluginManager instance;
    public static String TAG = "NewPluginManager";

    Map<String, PluginListener> listeners = new HashMap<>();

    /**
     * Field initializers run before this constructor body, so listener, though declared further
     * down, is already set when it is handed over here.
     */
    private PluginManager() {
        PluginLoader.getInstance().setListener(listener);
        PluginConfigStore.getInstance().setListener(listener);

        PluginLoader.getInstance().autoLoadPlugins(Session.getInstance().mContext, PluginConfigStore.getInstance().getConfigs());
    }

    public static synchronized PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    public static void reset() {
    }

    public void release() {
    }

    private PluginListener listener = new PluginListenerRouter(this);


    /**
     * A plugin counts as installed when its config is known and its version directory exists on
     * disk. A downloaded zip, which sits in the plugin directory, does not count on its own.
     */
    public boolean isPluginInstalled(String pluginGroupId, String pluginId) {
        PluginConfig config = getPluginInfo(pluginGroupId, pluginId);
        if (config == null) {
            return false;
        }
        String path = PluginPath.getPluginVersionDir(config);
        if (!new File(path).exists()) {
            return false;
        } else {
            return true;
        }
    }

    public PluginConfig getPluginInfo(String pluginGroupId, String pluginId) {
        return PluginConfigStore.getInstance().getConfig(pluginGroupId, pluginId);
    }

    public ISupport getSupport(String pluginGroupId, String pluginId) {
        String id = PluginIds.getId(pluginGroupId, pluginId);
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        return PluginLoader.getInstance().getPlugin(id);
    }

    public ISupport getSupport(PluginConfig config) {
        String id = PluginIds.getId(config);
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        return PluginLoader.getInstance().getPlugin(id);
    }

    public synchronized boolean installPlugin(PluginConfig plugin) {

        return PluginLoader.getInstance().loadPlugin(Session.getInstance().mContext, plugin);
    }


    public void addListener(String pluginGroupName, String pluginId, PluginListener
            callback) {
        String id = PluginIds.getId(pluginGroupName, pluginId);
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // Keeps one listener per id; adding again for the same id replaces the earlier one.
        listeners.put(id, callback);
    }

    public void removeListener(String pluginGroupName, String pluginId) {
        String id = PluginIds.getId(pluginGroupName, pluginId);
        if (TextUtils.isEmpty(id)) {
            return;
        }
        listeners.remove(id);
    }


}
