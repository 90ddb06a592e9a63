/*
 * Callback for the BU archive download that passes the result, with the paths fixed when the
 * download was requested, to Upgrade.parseDownload and logs whether the update is ready.
 */
package com.hpplay.sdk.sink.upgrade;

import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncFileRequestListener;
import com.hpplay.sdk.sink.bean.cloud.ModuleBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Hands the downloaded BU archive to Upgrade.parseDownload, which checks and unpacks it.
 */
class UpdateFileCallback extends AsyncFileRequestListener {
    final Upgrade upgrade;
    final ModuleBean moduleBean;
    final String updateDir;
    final String cachedFilePath;
    final String downloadPath;

    /**
     * The bean and the three paths are kept for the callback, since parseDownload needs them after
     * the download ends.
     */
    UpdateFileCallback(Upgrade upgrade, ModuleBean moduleBean, String updateDir, String cachedFilePath, String downloadPath) {
        this.upgrade = upgrade;
        this.moduleBean = moduleBean;
        this.updateDir = updateDir;
        this.cachedFilePath = cachedFilePath;
        this.downloadPath = downloadPath;
    }

    @Override
    public void onDownloadFinish(AsyncFileParameter parameter) {
        // Checking and unpacking happen in parseDownload; this callback only logs its boolean
        // result and does not retry.
        boolean ready = upgrade.parseDownload(parameter, moduleBean, updateDir, cachedFilePath, downloadPath);
        SinkLog.i("Upgrade", "downloadUpdateFile " + (ready ? "ready: " : "failed: ") + moduleBean.data.bversion);
    }
}
