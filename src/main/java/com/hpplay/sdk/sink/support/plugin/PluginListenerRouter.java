/*
 * Forwards each plugin event to the listener PluginManager has registered under the event's key,
 * looking it up at call time, so later registrations still receive events and keys without a
 * listener are ignored.
 */
package com.hpplay.sdk.sink.support.plugin;

import com.hpplay.support.ISupport;

class PluginListenerRouter implements PluginListener {
    final PluginManager manager;

    PluginListenerRouter(PluginManager manager) {
        this.manager = manager;
    }

    @Override
    public void onPluginLoaded(String key, ISupport support) {
        PluginListener listener = manager.listeners.get(key);
        if (listener != null) {
            listener.onPluginLoaded(key, support);
        }
    }

    @Override
    public void onPluginLoadFailed(String key, int type, int code) {
        PluginListener listener = manager.listeners.get(key);
        if (listener != null) {
            listener.onPluginLoadFailed(key, type, code);
        }
    }

    @Override
    public void onPluginDisable(String key) {
        PluginListener listener = manager.listeners.get(key);
        if (listener != null) {
            listener.onPluginDisable(key);
        }
    }
}
