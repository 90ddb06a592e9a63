package com.hpplay.sdk.sink.support.plugin;

/**
 * Starts the plugin system when the receiver's server starts: the manager loads the installed plugins
 * that load by themselves, and the plugin server is asked which plugins this receiver should have.
 */
public class PluginInitializer {

    public static void init() {
        PluginManager.getInstance();
        PluginDownLoader.getInstance().requestSdkPluginList();
    }
}
