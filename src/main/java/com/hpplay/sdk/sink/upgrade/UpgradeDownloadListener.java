/*
 * Listens to the upgrade package download and logs its progress. When a download finishes with
 * result type 8, it asks the owning IjkUpgrade to parse the zip.
 */
package com.hpplay.sdk.sink.upgrade;

import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncFileRequestListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 下载监听器
 */
class UpgradeDownloadListener extends AsyncFileRequestListener {
    final IjkUpgrade upgrade;

    UpgradeDownloadListener(IjkUpgrade upgrade) {
        this.upgrade = upgrade;
    }

    @Override
    public void onDownloadFinish(AsyncFileParameter parm) {
        int result = parm.out.resultType;
        SinkLog.i("IjkUpgrade", "onDownloadFinish  result: " + result);
        // Any other result type is only logged, and nothing is parsed.
        if (result == 8) {
            upgrade.parseZip();
        }
    }

    @Override
    public void onDownloadUpdate(long currentBytes, long totalBytes) {
        SinkLog.i("IjkUpgrade", "onDownloadUpdate percent: " + currentBytes + "/" + totalBytes);
        // Logs first, then hands the progress to the base listener.
        super.onDownloadUpdate(currentBytes, totalBytes);
    }
}
