/*
 * Receives plugin manager events for one ProxySupport: a loaded plugin replaces the owner's
 * delegate and gets the owner's inner callback, and a disable event sets the owner's flag so its
 * option and action calls return null.
 */
package com.hpplay.sdk.sink.support;

import com.hpplay.sdk.sink.support.plugin.PluginListener;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.support.ISupport;

class PluginLoadListener implements PluginListener {
    final ProxySupport owner;

    PluginLoadListener(ProxySupport owner) {
        this.owner = owner;
    }

    @Override
    public void onPluginLoaded(String key, ISupport impl) {
        owner.impl = impl;
        if (owner.impl != null) {
            owner.impl.setCallback(owner.innerCallback);
        }
    }

    @Override
    public void onPluginLoadFailed(String key, int errorID, int subErrorID) {

    }

    @Override
    public void onPluginDisable(String key) {
        SinkLog.w("BaseSupport", "onPluginDisable " + owner.type);
        owner.disabled = true;
    }
}
