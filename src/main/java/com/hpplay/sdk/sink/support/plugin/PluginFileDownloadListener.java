/*
 * Holds one plugin download's descriptor, target file and owning downloader. On completion it
 * removes the task from the downloader's in-flight map, then passes a successful file to
 * PluginUnzipTask on AsyncManager.
 */
package com.hpplay.sdk.sink.support.plugin;

import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncFileRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.support.SupportConfig;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PluginFileDownloadListener extends AsyncFileRequestListener {
    final String filePath;
    final InstalledPlugin descriptor;
    final PluginDownLoader downloader;

    PluginFileDownloadListener(PluginDownLoader downloader, InstalledPlugin descriptor,
                               String filePath) {
        this.downloader = downloader;
        this.descriptor = descriptor;
        this.filePath = filePath;
    }

    @Override
    public void onDownloadUpdate(long curSize, long totalSize) {
        // Progress only goes to the base class and is not reported anywhere else.
        super.onDownloadUpdate(curSize, totalSize);
    }

    @Override
    public void onDownloadFinish(AsyncFileParameter p) {
        try {
            // The task is removed before the result is checked, so a failed download can be
            // requested again; the try keeps a problem here from blocking the result handling.
            downloader.downloadingTasks.remove(SupportConfig.makeKey(descriptor));
        } catch (Exception e) {
            SinkLog.w("PluginDownLoader", e);
        }
        // result type 8 marks a successful download
        if (p.out.resultType != 8) {
            SinkLog.w("PluginDownLoader", "onDownloadFinish failed:" + p.out.resultType);
            // A failure is only logged; no listener is told and no retry starts.
            return;
        }
        SinkLog.i("PluginDownLoader", "onDownloadFinish " + descriptor.pluginID);
        // Hashing and unpacking move onto an AsyncManager task instead of running in this
        // callback.
        AsyncManager.getInstance().exeRunnable("dldflsh", new PluginUnzipTask(this), null);
    }
}
