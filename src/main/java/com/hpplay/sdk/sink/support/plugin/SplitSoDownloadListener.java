/*
 * Download callback for split native-library plugins. It keeps the PluginBean that started the
 * request, so progress and results reach the app's outside-so listener stored in Session. On
 * finish it clears the in-flight entry and reports a failed download to the app with its raw
 * result type. A successful file goes to SplitSoUnzipTask.
 */
package com.hpplay.sdk.sink.support.plugin;

import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncFileRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.bean.PluginBean;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.support.SupportConfig;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class SplitSoDownloadListener extends AsyncFileRequestListener {
    final PluginBean bean;
    final String filePath;
    final InstalledPlugin descriptor;
    final PluginDownLoader downloader;

    SplitSoDownloadListener(PluginDownLoader downloader, InstalledPlugin descriptor, PluginBean bean, String filePath) {
        this.downloader = downloader;
        this.descriptor = descriptor;
        this.bean = bean;
        this.filePath = filePath;
    }

    @Override
    public void onDownloadUpdate(long curSize, long totalSize) {
        super.onDownloadUpdate(curSize, totalSize);
        SinkLog.i("PluginDownLoader", "onDownloadUpdate" + ",pluginID: " + descriptor.pluginID +
                " progress: " + curSize + "/" + totalSize);
        // The listener is read from Session on each update, so one set or cleared during the
        // download takes effect from the next update.
        if (Session.getInstance().mIOutSideSoDownloadListener != null) {
            Session.getInstance().mIOutSideSoDownloadListener.onDownloadUpdate(curSize, totalSize);
        }
    }

    @Override
    public void onDownloadFinish(AsyncFileParameter p) {
        // Removed before the result check, so a failed download does not block a new request for
        // the same plugin.
        downloader.downloadingTasks.remove(SupportConfig.makeKey(descriptor));
        // result type 8 marks a successful download
        if (p.out.resultType != 8) {
            SinkLog.w("PluginDownLoader", "onDownloadFinish,failed:" + p.out.resultType);
            // The raw result type is passed on as the second argument so the app can tell why the
            // download failed.
            downloader.notifyDownloadResultToApp(0, p.out.resultType, descriptor.pluginID, bean.isDownloadTip);
            return;
        }
        SinkLog.i("PluginDownLoader", "onDownloadFinish"
                + ", pluginID:" + descriptor.pluginID);
        // The MD5 check, unpacking and reporting then run on an AsyncManager task instead of in
        // this callback.
        AsyncManager.getInstance().exeRunnable("ldFlsh2", new SplitSoUnzipTask(this), null);
    }
}
