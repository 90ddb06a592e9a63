/*
 * Receives PluginManager events for one BaseSupport and writes directly into its package-private
 * fields.
 */
package com.hpplay.sdk.sink.support;

import com.hpplay.sdk.sink.plugin.PluginListener;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.support.ISupport;

class PluginLoadListener implements PluginListener {
    final BaseSupport owner;

    PluginLoadListener(BaseSupport owner) {
        this.owner = owner;
    }

    @Override
    public void onPluginLoaded(String key, ISupport support) {
        // A null support clears the owner's plugin, so its calls then return null; a non-null one
        // gets the owner's relay callback.
        owner.loadedPlugin = support;
        if (null != owner.loadedPlugin)
            owner.loadedPlugin.setCallback(owner.pluginCallback);
    }

    @Override
    public void onPluginLoadFailed(String key, int errCode, int errType) {
    }

    @Override
    public void onPluginDisable(String key) {
        SinkLog.w("BaseSupport", "onPluginDisable " + owner.pluginVersion);
        owner.pluginDisabled = true;
    }
}
