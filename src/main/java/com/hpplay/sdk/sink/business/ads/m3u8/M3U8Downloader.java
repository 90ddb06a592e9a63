/*
 * Downloads a set of ad playlists to local files and reports once whether all of them arrived
 * intact. downloadM3U8Files stores the list and starts one async file job per URL, each writing to
 * a file named after the URL's last path segment. Every job completion goes to the shared request
 * listener. That listener counts completions and reports the first failed job. After each success
 * it checks that every file exists with its expected MD5, reporting success once all match, or
 * failure once every job has finished without a full match; release cancels the started jobs.
 */
package com.hpplay.sdk.sink.business.ads.m3u8;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncFileRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.jobs.AsyncFileJob;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class M3U8Downloader {
    private final String TAG = "AD_M3U8Downloader";

    /**
     * Started jobs, kept so that release can cancel them.
     */
    private List<AsyncFileJob> mAsyncFileJobs;
    /**
     * Expected files for the current batch, read by the listener as each job finishes, so this is
     * set before any job starts.
     */
    List<M3U8EffectiveBean> mEffectiveBeans;
    OnDownloadListener mDownloadListener;

    public void setDownloadListener(OnDownloadListener listener) {
        mDownloadListener = listener;
    }

    public interface OnDownloadListener {
        void onDownloadFinish();

        void onDownloadFailure();
    }

    public M3U8Downloader() {
        mAsyncFileJobs = new ArrayList<>();
    }

    private AsyncFileRequestListener mFileRequestListener = new AsyncFileRequestListener() {
        // Set once a final outcome is reported through the completion branch, so later callbacks
        // are ignored.
        private AtomicBoolean isCompletedDownload = new AtomicBoolean(false);
        private Object lock = new Object();
        // Ensures that a failed job triggers onDownloadFailure at most once.
        private boolean isFailed;
        // Counts finished jobs of either result; compared with the bean count to tell when none
        // remain.
        private volatile int mCompletedCout;

        private synchronized void addCompletedCout() {
            mCompletedCout++;
        }

        @Override
        public void onDownloadUpdate(long currentSize, long totalSize) {
            SinkLog.i(TAG, "currentSize " + currentSize);
        }

        @Override
        public void onDownloadFinish(AsyncFileParameter parameter) {
            SinkLog.i(TAG, "onDownloadFinish result:" + parameter.out.resultType);
            addCompletedCout();
            //下载失败
            if (parameter.out.resultType != 8) {
                SinkLog.w(TAG, "onDownloadFinish failed:" + parameter.in.fileUrl);
                if (mDownloadListener != null && !isFailed) {
                    isFailed = true;
                    mDownloadListener.onDownloadFailure();
                }
                return;
            }

            //下载完成
            if (mDownloadListener != null) {
                synchronized (lock) {
                    if (isCompletedDownload.get()) {
                        SinkLog.i(TAG, "onDownloadFinish ignore");
                        return;
                    }

                    // Re-verifies every file on each success instead of trusting this job alone,
                    // e.g. with three ads the first two successes still find a missing file, and
                    // only the third can pass.
                    if (checkAllDownloadFinish(mEffectiveBeans)) {
                        isCompletedDownload.set(true);
                        SinkLog.i(TAG, "onDownloadFinish all download complete");
                        mDownloadListener.onDownloadFinish();
                    } else {
                        //所有任务已结束但文件校验未通过
                        if (!isCompletedDownload.get() && (mCompletedCout == mEffectiveBeans.size())) {
                            isCompletedDownload.set(true);
                            SinkLog.i(TAG, "onDownloadFinish all download complete compare size");

                            if (mDownloadListener != null) {
                                mDownloadListener.onDownloadFailure();
                            }
                        }
                    }
                }
            }
        }

    };

    /**
     * 检查所有广告下载完毕
     */
    final boolean checkAllDownloadFinish(List<M3U8EffectiveBean> effectiveBeans) {
        boolean isAllDowned = true;

        // Checks every bean without stopping early; one missing, unresolvable or mismatched file
        // makes the result false.
        for (M3U8EffectiveBean effectiveBean : effectiveBeans) {
            File file = getM3U8FileByUrl(effectiveBean.surl);
            if (file == null || !file.exists() || !checkAdFileMD5(effectiveBean, file)) {
                isAllDowned = false;
            }
        }

        return isAllDowned;
    }

    private boolean checkAdFileMD5(M3U8EffectiveBean effectiveBean, File file) {
        String md5 = EncryptUtil.getMd5ByFile(file.getAbsolutePath());
        // An empty expected MD5 never matches; the comparison ignores case.
        if (!TextUtils.isEmpty(effectiveBean.md5) && effectiveBean.md5.equalsIgnoreCase(md5))
            return true;

        SinkLog.i(TAG, "checkAdFileMD5 ad md5:" + effectiveBean.md5 + " file:" + md5);
        return false;
    }

    public void downloadM3U8Files(List<M3U8EffectiveBean> effectiveBeans) {
        // Stored before the empty check so the listener always sees this batch's list.
        mEffectiveBeans = effectiveBeans;
        if (effectiveBeans == null || effectiveBeans.isEmpty()) {
            SinkLog.i(TAG, "downloadM3U8Files list is empty");
            return;
        }

        for (M3U8EffectiveBean effectiveBean : effectiveBeans) {
            File file = getM3U8FileByUrl(effectiveBean.surl);
            // Stops at the first unresolvable path; jobs already started keep running.
            if (file == null) {
                SinkLog.i(TAG, "downloadM3U8Files error,cause:getFilePath error");
                return;
            }
            SinkLog.i(TAG, "downloadM3U8Files,surl " + effectiveBean.surl);
            AsyncFileParameter parameter = new AsyncFileParameter(effectiveBean.surl, file.getAbsolutePath());
            // All jobs share mFileRequestListener, so its counters cover the whole batch.
            AsyncFileJob job = AsyncManager.getInstance().exeFileTaskOnMainCallback("m3u8Dld", parameter, mFileRequestListener);
            mAsyncFileJobs.add(job);
        }
    }

    /**
     * 根据m3u8 url生成本地化文件
     */
    private File getM3U8FileByUrl(String url) {
        String m3U8Path = getDownloadM3U8Path();
        if (!TextUtils.isEmpty(m3U8Path)) {
            try {
                // Same naming rule as M3U8Concat, which later reads these files by URL.
                return new File(m3U8Path, url.substring(url.lastIndexOf("/")));
            } catch (Exception e) {
                SinkLog.w(TAG, "getM3U8FileNameByUrl error", e);
            }
        }
        return null;
    }

    /**
     * Prefers data_update/m3u8, falls back to data_file/m3u8, and returns null if neither
     * directory exists after mkdirs.
     */
    private String getDownloadM3U8Path() {
        File pathFile = new File(ContextPath.jointPath(ContextPath.getPath("data_update"), "m3u8"));
        SinkLog.i(TAG, "getDownloadM3U8Path: " + pathFile);
        if (!pathFile.exists()) {
            boolean flag = pathFile.mkdirs();
            SinkLog.i(TAG, "getDownloadM3U8Path: fag: " + flag);
        }
        if (!pathFile.exists()) {
            SinkLog.i(TAG, "getDownloadM3U8Path: data: ");
            pathFile = new File(ContextPath.jointPath(ContextPath.getPath("data_file"), "m3u8"));
            if (!pathFile.exists()) {
                boolean flag = pathFile.mkdirs();
                SinkLog.i(TAG, "getDownloadM3U8Path: data:flag: " + flag);
            }
        }
        return pathFile.exists() ? pathFile.getAbsolutePath() : null;
    }

    /**
     * Cancels each started job and drops the list; nothing happens if no job was started.
     */
    public void release() {
        if (mAsyncFileJobs != null && !mAsyncFileJobs.isEmpty()) {
            for (AsyncFileJob job : mAsyncFileJobs) {
                job.cancel(true);
            }
            mAsyncFileJobs.clear();
            mAsyncFileJobs = null;
        }
    }
}
