/*
 * Download callback that BusinessConfigManager.downloadIfNeeded creates for one job. The job is
 * identified by the taskId under which the manager stored it.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncFileRequestListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class ConfigDownloadListener extends AsyncFileRequestListener {
    final BusinessConfigManager manager;
    final String taskId;

    ConfigDownloadListener(BusinessConfigManager businessConfigManager, String taskId) {
        this.manager = businessConfigManager;
        this.taskId = taskId;
    }

    @Override
    public void onDownloadUpdate(long downloaded, long total) {
        super.onDownloadUpdate(downloaded, total);
    }

    /**
     * Finishing only does bookkeeping: the taskId entry is removed from the manager's downloadJobs
     * map, and any exception is logged. No MD5 check or copy happens here; syncCachedFiles does
     * the copy to the target path.
     */
    @Override
    public void onDownloadFinish(AsyncFileParameter asyncFileParameter) {
        try {
            this.manager.downloadJobs.remove(this.taskId);
        } catch (Exception e) {
            SinkLog.w("BusinessConfig", e);
        }
    }
}
