/*
 * Relays progress of a split so plugin download to the log and to the optional outside listener on
 * the Session. When the download finishes, it either reports failure to the app through the
 * downloader or hands itself to a SplitSoUnzipTask on a background runnable. The fields carry the
 * downloader, plugin config, request bean and zip path, so the unzip task can read everything it
 * needs from this one object.
 */
package com.hpplay.sdk.sink.support.plugin;

import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncFileRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.bean.PluginBean;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.support.PluginIds;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PluginDownloadListener extends AsyncFileRequestListener {

    final PluginDownLoader manager;
    final PluginConfig plugin;
    final PluginBean pluginBean;
    final String zipPath;

    PluginDownloadListener(PluginDownLoader manager, PluginConfig plugin, PluginBean pluginBean, String zipPath) {
        this.manager = manager;
        this.plugin = plugin;
        this.pluginBean = pluginBean;
        this.zipPath = zipPath;
    }

    @Override
    public void onDownloadUpdate(long cur, long total) {
        super.onDownloadUpdate(cur, total);
        SinkLog.i("PluginDownLoader", "onDownloadUpdate,pluginID: " + plugin.pluginId + " progress: " + cur + "/" + total);
        // The outside listener is optional and is read fresh on every callback, so progress is
        // forwarded only while one is registered.
        if (Session.getInstance().mIOutSideSoDownloadListener != null) {
            Session.getInstance().mIOutSideSoDownloadListener.onDownloadUpdate(cur, total);
        }
    }

    @Override
    public void onDownloadFinish(AsyncFileParameter outParameter) {
        //去掉正在下载的so插件
        manager.downloadingTasks.remove(PluginIds.getPluginId(plugin));

        // 下载失败
        if (outParameter.out.resultType != 8) {
            // Any resultType other than 8 counts as a failure and is passed on as the error code,
            // with result 0. The downloading entry was already removed above, so a new request for
            // the same plugin is not blocked.
            SinkLog.w("PluginDownLoader", "onDownloadFinish,failed:" + outParameter.out.resultType);
            manager.notifyDownloadResultToApp(0,
                    outParameter.out.resultType, plugin.pluginId, pluginBean.isDownloadTip);
            return;
        }
        SinkLog.i("PluginDownLoader", "onDownloadFinish, pluginID:" + plugin.pluginId);
        // The md5 check and unzip run off this callback thread, and the task reads zipPath, plugin
        // and pluginBean back from this listener.
        AsyncManager.getInstance().exeRunnable("ldFlsh2", new SplitSoUnzipTask(PluginDownloadListener.this), null);

    }
}
