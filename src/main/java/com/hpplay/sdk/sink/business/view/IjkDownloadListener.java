/*
 * Progress and completion listener for IjkDownloader's file job. It sets or clears the downloading
 * flag and records success in the static downloaded flag. It then notifies the registered callback
 * and drops the singleton when the job ends.
 */
package com.hpplay.sdk.sink.business.view;

import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncFileRequestListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class IjkDownloadListener extends AsyncFileRequestListener {
    final IjkDownloader downloader;

    IjkDownloadListener(IjkDownloader ijkDownloader) {
        downloader = ijkDownloader;
    }

    public void onDownloadFinish(AsyncFileParameter para) {
        int result = para.out.resultType;
        SinkLog.i("IJKDownLoad", "startDownloadIJK  result: " + result);
        downloader.downloading = false;
        // Result types 6, 7 and 8 reach the callback, and any other value is only logged. Only 8
        // marks the file downloaded, which makes later startDownload calls return early.
        switch (result) {
            case 6:
            case 7:
            case 8:
                if (8 == result) {
                    IjkDownloader.downloaded = true;
                }
                downloader.downloadTask = null;
                if (downloader.downloadListener != null) {
                    downloader.downloadListener.onDownloadFinish(result);
                }
                break;
            default:
                break;
        }
        // Runs for every result, so the next getInstance builds a fresh downloader with no
        // callback set.
        IjkDownloader.instance = null;
    }

    @Override
    public void onDownloadUpdate(long curLen, long totalLen) {
        SinkLog.i("IJKDownLoad", "onDownloadUpdate percent: " + curLen + "/" + totalLen);
        super.onDownloadUpdate(curLen, totalLen);
        // Each progress update marks the job as running, which keeps startDownload from queuing a
        // second job.
        downloader.downloading = true;
    }
}
