/*
 * Forwards plugin events to the listener that PluginManager holds under the event's key.
 * PluginManager installs one instance on both the loader and the config store. Events for keys
 * with no registered listener are dropped.
 */
package com.hpplay.sdk.sink.plugin;

import com.hpplay.support.ISupport;

class PluginCallbackDispatcher implements PluginListener {
    final PluginManager manager;

    PluginCallbackDispatcher(PluginManager owner) {
        manager = owner;
    }

    @Override
    public void onPluginLoaded(String key, ISupport plugin) {
        // A caller is reached only if its addListener key equals the key passed with the event.
        PluginListener callback = manager.pluginListeners.get(key);
        if (callback != null) {
            callback.onPluginLoaded(key, plugin);
        }
    }

    @Override
    public void onPluginLoadFailed(String key, int type, int errorCode) {
        PluginListener callback = manager.pluginListeners.get(key);
        if (callback != null) {
            callback.onPluginLoadFailed(key, type, errorCode);
        }
    }

    @Override
    public void onPluginDisable(String key) {
        PluginListener callback = manager.pluginListeners.get(key);
        if (callback != null) {
            callback.onPluginDisable(key);
        }
    }
}
