/*
 * Callback for one plugin archive download. It clears the plugin's entry in the downloader's
 * downloadingTasks, then hands a finished archive to PluginUnzipTask on AsyncManager.
 */
package com.hpplay.sdk.sink.support.plugin;

import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncFileRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.support.PluginIds;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Follows the download of one plugin archive to zipPath; once it is complete, PluginUnzipTask checks
 * and unpacks it.
 */
class PluginDownloadRequest extends AsyncFileRequestListener {
    final PluginDownLoader manager;
    final PluginConfig config;
    final String zipPath;

    PluginDownloadRequest(PluginDownLoader manager, PluginConfig config, String zipPath) {
        this.manager = manager;
        this.config = config;
        this.zipPath = zipPath;
    }

    @Override
    public void onDownloadFinish(AsyncFileParameter parameter) {
        // Removed before the result is checked, so the entry is cleared on failure as well as on
        // success.
        manager.downloadingTasks.remove(PluginIds.getDownloadKey(config));
        // result type 8 marks a finished download
        if (parameter.out.resultType != 8) {
            SinkLog.w("PluginDownLoader", "onDownloadFinish failed:" + parameter.out.resultType);
            return;
        }
        SinkLog.i("PluginDownLoader", "onDownloadFinish " + config.pluginId);
        // The unpacking runs as an AsyncManager task instead of inside this callback; the task
        // receives this request and so reads config and zipPath from it.
        AsyncManager.getInstance().exeRunnable("dldflsh", new PluginUnzipTask(this), null);
    }
}
