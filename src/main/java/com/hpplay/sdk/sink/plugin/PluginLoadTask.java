/*
 * Walks every plugin in the map once. Enabled plugins with auto equal to 1 are loaded and their
 * directory cleaned, other enabled ones are only unzipped in advance, and disabled ones are
 * skipped. When the walk ends, it asks PluginDownloader to request plugins.
 */
package com.hpplay.sdk.sink.plugin;

import android.content.Context;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.Map;

class PluginLoadTask implements Runnable {
    final Map plugins;
    final PluginLoader loader;
    final Context context;

    PluginLoadTask(PluginLoader loader, Map plugins, Context context) {
        this.loader = loader;
        this.plugins = plugins;
        this.context = context;
    }

    @Override
    public void run() {
        for (Object object : plugins.values()) {
            // Every map value must be a PluginInfo; any other value throws here and ends the run
            // before requestPlugins is reached.
            PluginInfo plugin = (PluginInfo) object;
            if (plugin.disable) {
                SinkLog.i("PluginLoader", "autoLoadPlugin ignore," + plugin.pluginId + " disable");
                continue;
            }
            if (plugin.auto == 1) {
                SinkLog.i("PluginLoader", "autoLoadPlugin " + plugin.pluginId);
                loader.loadPlugin(context, plugin);
                //删除旧文件
                loader.cleanPluginDir(plugin);
            } else {
                SinkLog.i("PluginLoader", "autoLoadPlugin ignore," + plugin.pluginId + "/" + plugin.auto);
                //提前解压
                loader.unzipPlugin(context, plugin);
            }
        }
        //启动动态获取
        PluginDownloader.getInstance().requestPlugins();
    }
}
