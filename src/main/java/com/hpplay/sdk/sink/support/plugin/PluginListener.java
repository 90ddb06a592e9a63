/*
 * Callback contract for plugin load success, load failure and disabling, each identified by key.
 */
package com.hpplay.sdk.sink.support.plugin;

import com.hpplay.support.ISupport;

public interface PluginListener {
    void onPluginLoadFailed(String key, int type, int code);

    void onPluginDisable(String key);

    void onPluginLoaded(String key, ISupport support);
}
