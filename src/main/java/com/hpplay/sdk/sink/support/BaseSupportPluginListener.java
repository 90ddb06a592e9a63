/*
 * Relays plugin lifecycle events into the owning BaseSupport by writing the owner's
 * package-private fields directly.
 */
package com.hpplay.sdk.sink.support;

import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.support.plugin.PluginListener;
import com.hpplay.support.ISupport;

class BaseSupportPluginListener implements PluginListener {
    final BaseSupport owner;

    BaseSupportPluginListener(BaseSupport owner) {
        this.owner = owner;
    }

    @Override
    public void onPluginLoaded(String pluginId, ISupport delegate) {
        // Replaces any existing delegate, even with null, and re-attaches the owner's forwarding
        // callback so delegate events keep reaching the owner.
        owner.delegate = delegate;
        if (owner.delegate != null)
            owner.delegate.setCallback(owner.pluginCallback);
    }

    /**
     * A failed load leaves the current delegate, if any, in place.
     */
    @Override
    public void onPluginLoadFailed(String pluginId, int type, int code) {
    }

    @Override
    public void onPluginDisable(String pluginId) {
        SinkLog.w("BaseSupport", "onPluginDisable " + owner.pluginType);
        // From here on the owner's setOption, getOption and performAction return null whatever the
        // delegate is.
        owner.disabled = true;
    }
}
