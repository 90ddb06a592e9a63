/*
 * Callbacks for a plugin's load, load failure and disable events. Each carries the key of the
 * plugin it concerns.
 */
package com.hpplay.sdk.sink.plugin;

import com.hpplay.support.ISupport;

public interface PluginListener {
    void onPluginLoaded(String pluginId, ISupport support);

    void onPluginLoadFailed(String pluginId, int errorCode, int plugErrorCode);

    void onPluginDisable(String pluginId);
}
