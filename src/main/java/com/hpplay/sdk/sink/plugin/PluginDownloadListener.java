/*
 * Receives the end of a plugin archive download started by PluginDownloader.downloadPlugin. On
 * success it queues a PluginInstallTask on AsyncManager. That task reads the plugin info and save
 * path back from this listener.
 */
package com.hpplay.sdk.sink.plugin;

import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncFileRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.support.SupportConfig;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PluginDownloadListener extends AsyncFileRequestListener {
    final PluginInfo pluginInfo;
    final String savePath;
    final PluginDownloader downloader;

    PluginDownloadListener(PluginDownloader owner, PluginInfo plugin, String savePath) {
        downloader = owner;
        this.pluginInfo = plugin;
        this.savePath = savePath;
    }

    @Override
    public void onDownloadUpdate(long max, long progress) {
        super.onDownloadUpdate(max, progress);
    }

    @Override
    public void onDownloadFinish(AsyncFileParameter param) {
        try {
            // The key is removed before the result is checked, so a failed download can be started
            // again.
            downloader.downloadingTasks.remove(SupportConfig.getPluginKey(pluginInfo));
        } catch (Exception e) {
            SinkLog.w("PluginDownLoader", e);
        }
        // Any resultType other than 8 stops here. The file at savePath is left as is until the
        // next downloadPlugin call clears it.
        if (param.out.resultType != 8) {
            SinkLog.w("PluginDownLoader", "onDownloadFinish failed:" + param.out.resultType);
            return;
        }
        SinkLog.i("PluginDownLoader", "onDownloadFinish " + pluginInfo.pluginId);
        Runnable task = new PluginInstallTask(this);
        AsyncManager.getInstance().exeRunnable(task, null);
    }
}
