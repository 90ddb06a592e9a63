/*
 * Downloads a native library file into the common data directory as an async file task. Duplicate
 * starts are blocked by isDownloading and the static isDownloaded flag. The outcome code is
 * reported through OnDownloadListener. Every finish clears the singleton, so the next getInstance
 * returns a fresh object without a listener, and setOnDownloadListener must be called again before
 * starting.
 */
package com.hpplay.sdk.sink.business.view;

import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncFileRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.jobs.AsyncFileJob;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class IJKDownLoad {
    private final String TAG = "IJKDownLoad";
    static IJKDownLoad sInstance;
    /**
     * Instance state, so it resets with each new instance, while isDownloaded is static and
     * survives the reset.
     */
    boolean isDownloading = false;
    AsyncFileJob mDownloadTask;
    public static boolean isDownloaded;

    private IJKDownLoad() {
    }

    public static IJKDownLoad getInstance() {
        synchronized (IJKDownLoad.class) {
            synchronized (IJKDownLoad.class) {
                if (sInstance == null) {
                    sInstance = new IJKDownLoad();
                }
            }
            return sInstance;
        }
    }

    public void startDownloadIJK() {
        SinkLog.i(TAG, "startDownloadIJK " + isDownloading);
        // Once isDownloaded is set, every later instance returns here, so the file is fetched at
        // most once per process after a result of 8.
        if (isDownloading || isDownloaded) {
            SinkLog.i(TAG, "startDownloadIJK isDownloading or isDownloaded, ignore");
            return;
        }
        AsyncFileRequestListener listener = new AsyncFileRequestListener() {
            @Override
            public void onDownloadFinish(AsyncFileParameter param) {
                int result = param.out.resultType;
                SinkLog.i(TAG, "startDownloadIJK  result: " + result);
                // Cleared for every result code; the task reference is cleared and the listener
                // told only for codes 6, 7 and 8.
                isDownloading = false;
                if (result == 6 || result == 7 || result == 8) {
                    // Only a successful download marks the library as available
                    if (8 == result) {
                        isDownloaded = true;
                    }
                    mDownloadTask = null;
                    if (mListener != null) {
                        mListener.onDownloadFinish(result);
                    }
                }
                // Dropping the instance here means a listener set on it is not carried to the next
                // getInstance.
                sInstance = null;
            }

            @Override
            public void onDownloadUpdate(long current, long total) {
                SinkLog.i(TAG, "onDownloadUpdate percent: " + current + "/" + total);
                super.onDownloadUpdate(current, total);
                isDownloading = true;
            }
        };

        String path = ContextPath.getPath("data_common");
        SinkLog.i(TAG, "startDownloadIJK filePath: " + ContextPath.jointPath(path, "liblbffmpeg.so"));
        AsyncFileParameter param = new AsyncFileParameter("http://cdn.example/release/out/20240603/liblbffmpeg.so",
                ContextPath.jointPath(path, "liblbffmpeg.so"));
        // Set before the task is submitted, so a second call made while it starts is ignored.
        isDownloading = true;
        mDownloadTask = AsyncManager.getInstance().exeFileTask("lodIjk", param, listener);
    }

    OnDownloadListener mListener;

    public void setOnDownloadListener(OnDownloadListener listener) {
        mListener = listener;
    }

    public static void releaseInstance() {
        sInstance = null;
    }

    public interface OnDownloadListener {
        void onDownloadFinish(int result);
    }
}
