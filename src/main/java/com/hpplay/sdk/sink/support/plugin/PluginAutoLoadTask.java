package com.hpplay.sdk.sink.support.plugin;

import android.content.Context;

import java.util.Map;

/**
 * Loads, off the caller's thread, every configured plugin that is marked to load by itself and is
 * not disabled.
 */
class PluginAutoLoadTask implements Runnable {
    final PluginLoader loader;
    final Map<String, PluginConfig> configs;
    final Context context;

    PluginAutoLoadTask(PluginLoader loader, Map<String, PluginConfig> configs, Context context) {
        this.loader = loader;
        this.configs = configs;
        this.context = context;
    }

    @Override
    public void run() {
        for (PluginConfig config : configs.values()) {
            if (config.auto == PluginConstant.LOAD_AUTO && !config.disabled) {
                loader.loadPlugin(context, config);
            }
        }
    }
}
