/*
 * Singleton that downloads one native library file into the app's common data directory through
 * AsyncManager. The downloading and downloaded flags gate startDownload, so at most one job runs
 * and a finished download is not repeated. IjkDownloadListener updates those flags, notifies the
 * callback set by setDownloadListener and clears the singleton when the job ends.
 */
package com.hpplay.sdk.sink.business.view;

import com.hpplay.common.asyncmanager.jobs.AsyncFileJob;

import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class IjkDownloader {
    static IjkDownloader instance;
    /**
     * Static, so a completed download stays recorded even after the instance is cleared and
     * recreated.
     */
    public static boolean downloaded = false;
    private final String TAG = "IJKDownLoad";
    boolean downloading = false;
    AsyncFileJob downloadTask;
    IjkDownloadCallback downloadListener;

    private IjkDownloader() {
    }

    /**
     * synchronized, so concurrent first calls share one instance.
     */
    public static synchronized IjkDownloader getInstance() {
        if (instance == null) {
            instance = new IjkDownloader();
        }
        return instance;
    }

    public void startDownload() {
        SinkLog.i(TAG, "startDownloadIJK " + downloading);
        if (downloading || downloaded) {
            SinkLog.i(TAG, "startDownloadIJK isDownloading or isDownloaded, ignore");
            return;
        }
        IjkDownloadListener listener = new IjkDownloadListener(this);
        String dataCommon = ContextPath.getPath("data_common");
        SinkLog.i(TAG, "startDownloadIJK filePath: " + ContextPath.jointPath(dataCommon, "liblbffmpeg.so"));
        AsyncFileParameter fileParameter = new AsyncFileParameter(
                "http://downloads.example/release/out/20210907/liblbffmpeg.so",
                ContextPath.jointPath(dataCommon, "liblbffmpeg.so"));
        // Set before the job is queued, so a second call arriving meanwhile is ignored.
        downloading = true;
        downloadTask = AsyncManager.getInstance().exeFileTask("lodIjk", fileParameter, listener);
    }

    /**
     * Read only when the job ends, so set it before startDownload; a null listener just skips
     * notification.
     */
    public void setDownloadListener(IjkDownloadCallback listener) {
        downloadListener = listener;
    }

    /**
     * Only drops the static reference; a running job still reaches this downloader through its
     * listener.
     */
    public static void clearInstance() {
        instance = null;
    }
}
