/*
 * Downloads one file from a URL into a cache file under the "data_common" directory and hands the
 * saved path to a single static listener. Callers get the shared object with getInstance, register
 * with setOnDownloadListener, then call startDownloadDanmu. The asynchronous finish callback sets
 * the static isDownloaded flag and clears sInstance. The next getInstance therefore builds a new
 * object, while isDownloaded, mLastUri and mListener carry over.
 */
package com.hpplay.sdk.sink.business.danmu;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncFileRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.jobs.AsyncFileJob;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;

import java.io.File;

public class DanmuDownLoad {

    private final String TAG = "DanmuDownLoad";
    public static String DANMU_CACHE_DIR = "-damu-cache";

    /**
     * Per-instance, so it is false again on the new instance that follows the reset of sInstance
     * in the finish callback.
     */
    boolean isDownloading = false;

    /**
     * Static, so it survives instance replacement; set only when the finish callback reports
     * result 8, and cleared only by the change check in startDownloadDanmu.
     */
    public static boolean isDownloaded;
    public static String mLastUri;
    AsyncFileJob mDownloadTask;
    static DanmuDownLoad sInstance;
    /**
     * Static, so one listener serves every instance and the last setOnDownloadListener call
     * replaces any earlier one.
     */
    static OnDownloadListener mListener;

    public interface OnDownloadListener {
        void onDownloadFinish(String cacheFilePath, String uri);
    }

    private DanmuDownLoad() {

    }

    /**
     * Creates the object lazily under the class lock, and creates a new one after the finish
     * callback or releaseInstance has set sInstance to null.
     */
    public static DanmuDownLoad getInstance() {
        synchronized (DanmuDownLoad.class) {
            synchronized (DanmuDownLoad.class) {
                if (sInstance == null) {
                    sInstance = new DanmuDownLoad();
                }
            }
            return sInstance;
        }
    }

    /**
     * 开始下载资源
     */
    public void startDownloadDanmu(final String url, final String uri) {
        SinkLog.i(TAG, "startDownloadDastartDownloadDanmunmu url:" + url + ", uri:" + uri);
        final String path = ContextPath.getPath("data_common");
        final String cacheFilePath = ContextPath.jointPath(path, uri + DANMU_CACHE_DIR);
        SinkLog.i(TAG, "startDownloadDanmu cacheFilePath: " + cacheFilePath);
        // A task still held while nothing is marked downloaded is cancelled before the new request
        // is considered.
        if (mDownloadTask != null && !isDownloaded) {
            SinkLog.i(TAG, "startDownloadDanmu cancel");
            mDownloadTask.cancel(true);
        }
        // Clears both flags when a previous value is stored, uri is non-empty and url differs from
        // mLastUri; otherwise the flags left by an earlier call decide the gate below.
        if (!TextUtils.isEmpty(mLastUri) && !TextUtils.isEmpty(uri) && !url.equals(mLastUri)) {
            isDownloading = false;
            isDownloaded = false;
        }

        // 删除上一次的弹幕文件
        BPIFileUtil.deleteDir(new File(path), DANMU_CACHE_DIR);
        // The cache deletion above runs before this gate, so it also happens when the request is
        // then ignored.
        if (!isDownloading && !isDownloaded) {
            mLastUri = uri;
            AsyncFileRequestListener listener = new AsyncFileRequestListener() {
                @Override
                public void onDownloadFinish(AsyncFileParameter p) {
                    int result = p.out.resultType;
                    SinkLog.i(TAG, "startDownloadDanmu  result: " + result);
                    isDownloading = false;
                    // For results 6, 7 and 8 the task reference is dropped and the listener gets
                    // the path; only 8 marks the download complete, and any other result keeps the
                    // task reference and skips the listener.
                    if (result == 6 || result == 7 || result == 8) {
                        if (8 == result) {
                            isDownloaded = true;
                        }
                        mDownloadTask = null;
                        SinkLog.i(TAG, "startDownloadDanmu  mListener: " + mListener);
                        if (mListener != null) {
                            mListener.onDownloadFinish(cacheFilePath, uri);
                        }
                    }
                    // Runs for every result, so the next getInstance call yields an object with
                    // isDownloading false and no task.
                    sInstance = null;
                }

                @Override
                public void onDownloadUpdate(long current, long total) {
                    SinkLog.i(TAG, "onDownloadUpdate percent: " + current + "/" + total);
                    super.onDownloadUpdate(current, total);
                    isDownloading = true;
                }
            };
            AsyncFileParameter p = new AsyncFileParameter(url, cacheFilePath);
            // Set before the task starts; while it stays true on this instance, later calls skip
            // starting another task.
            isDownloading = true;
            mDownloadTask = AsyncManager.getInstance().exeFileTask("lodDanmu", p, listener);
        } else {
            SinkLog.i(TAG, "startDownloadDanmu isDownloading or isDownloaded, ignore");
        }
    }

    public void setOnDownloadListener(OnDownloadListener listener) {
        mListener = listener;
    }

    public static void releaseInstance() {
        sInstance = null;
    }
}
