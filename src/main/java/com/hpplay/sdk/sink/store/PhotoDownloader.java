/*
 * Saves a cast photo to local storage and shows its progress with the shared PhotoSaveTipView on
 * the caller's FrameLayout. downloadPhoto first looks for an earlier result it can reuse and picks
 * a save folder through getPhotoSaveDir. It names the file after an MD5 of the url path, starts an
 * async file job and posts a timeout on the layout. PhotoDownloadListener and PhotoTimeoutTask
 * both check and set timedOut, so only the first of them reports the final status through
 * showDownloadStatus.
 */
package com.hpplay.sdk.sink.store;

import android.text.TextUtils;
import android.widget.FrameLayout;

import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.jobs.AsyncFileJob;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.business.view.PhotoSaveTipView;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;

import java.io.File;

public class PhotoDownloader {
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_OK = 2;
    public static final int STATUS_FAILED = 3;
    public static final String SPACE_SHORT = "sdcard_space_short";
    public static final String JPG_SUFFIX = ".jpg";
    private static final String TAG = "TIP_PhotoFileSave";
    /**
     * 30 * 1024 * 1024 = 31,457,280 bytes of free space are required before saving.
     */
    private static final long MIN_FREE_SPACE = 30 * 1024 * 1024;
    private static final long TIMEOUT_MS = 15 * 1000;
    private static PhotoDownloader instance;
    public int status = STATUS_IDLE;
    FrameLayout frameLayout;
    AsyncFileJob downloadJob;
    /**
     * False while a job is pending; whichever runs first, the finish callback or the timeout, sets
     * it true to end the attempt.
     */
    volatile boolean timedOut = false;
    private Runnable timeoutRunnable = new PhotoTimeoutTask(this);

    private PhotoDownloader() {
    }

    public static synchronized PhotoDownloader getInstance() {
        if (instance == null) {
            instance = new PhotoDownloader();
        }
        return instance;
    }

    /**
     * Returns early without a tip for a null layout or an empty url; every other path shows a
     * status on frameLayout.
     */
    public void downloadPhoto(String url, FrameLayout frameLayout) {
        if (frameLayout == null) {
            SinkLog.w(TAG, "downloadPhoto,frameLayout is null");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            SinkLog.w(TAG, "downloadPhoto,url is invalid");
            return;
        }

        // Once any download has succeeded, later calls report success at once without checking the
        // url.
        if (status == STATUS_OK) {
            showDownloadStatus(STATUS_OK, frameLayout);
            return;
        }

        String photoSavePath = getPhotoSaveDir();
        if (TextUtils.isEmpty(photoSavePath)) {
            showDownloadStatus(STATUS_FAILED, frameLayout);
            return;
        }
        // When free space is low, getPhotoSaveDir returns the SPACE_SHORT marker instead of a
        // path, and error code 3 selects the space-short tip.
        if (photoSavePath.equalsIgnoreCase(SPACE_SHORT)) {
            showDownloadStatus(STATUS_FAILED, frameLayout, 3);
            return;
        }
        if (!photoSavePath.endsWith(File.separator)) {
            photoSavePath = photoSavePath + File.separator;
        }

        // The old layout is kept so its pending timeout can be removed below. The new layout is
        // stored first so the timeout task reports to it.
        FrameLayout previousLayout = this.frameLayout;
        this.frameLayout = frameLayout;
        String md5InUrl = getUrlMd5(url);
        if (TextUtils.isEmpty(md5InUrl)) {
            SinkLog.w(TAG, "downloadPhoto,urlMd5 is invalid");
            showDownloadStatus(STATUS_FAILED, frameLayout);
            return;
        }
        File directory = new File(photoSavePath);
        if (directory.exists() && directory.isDirectory()) {
            String[] pathFileList = directory.list();
            if (pathFileList != null && pathFileList.length > 0) {
                for (String pathFile : pathFileList) {
                    // Any file whose name contains the hash counts as already saved, and no
                    // download starts.
                    if (pathFile.contains(md5InUrl)) {
                        showDownloadStatus(STATUS_OK, frameLayout);
                        return;
                    }
                }
            }
        }

        // Removes a timeout still queued from an earlier attempt, which would otherwise fail the
        // new download early.
        if (previousLayout != null) {
            previousLayout.removeCallbacks(timeoutRunnable);
        }
        showDownloadStatus(STATUS_DOWNLOADING, frameLayout);
        AsyncFileParameter afp = new AsyncFileParameter(url, photoSavePath + md5InUrl + JPG_SUFFIX);
        // Reset before the job starts so the new job's finish callback is not discarded as a late
        // one.
        timedOut = false;
        downloadJob = AsyncManager.getInstance().exeFileTaskOnMainCallback("ptoDld", afp, new PhotoDownloadListener(this, url, frameLayout));
        // The timeout fires after 15000 ms unless release() or a later download removes it first.
        frameLayout.postDelayed(timeoutRunnable, TIMEOUT_MS);
    }

    private String getUrlMd5(String url) {
        String md5 = null;
        try {
            int slashIndex = url.indexOf("/", 8 + 2);
            if (slashIndex > 0 && url.length() > slashIndex + 1) {
                String keyStr = url.substring(slashIndex);
                md5 = EncryptUtil.md5EncryData(keyStr);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "downloadPhoto,exception " + e);
            md5 = EncryptUtil.md5EncryData(url);
        }
        return md5;
    }

    /**
     * Records the status and shows the matching tip: code 4 while downloading, 1 on success, 2 on
     * failure, or 3 when errorCode is 3. STATUS_IDLE and unknown values change nothing.
     */
    void showDownloadStatus(int downloadStatus, FrameLayout frameLayout, int errorCode) {
        if (frameLayout == null) {
            SinkLog.w(TAG, "showPhotoDownloadStatus,frameLayout is null");
            return;
        }
        switch (downloadStatus) {
            case STATUS_DOWNLOADING:
                SinkLog.i(TAG, "onDownloadFinish, downloading");
                status = STATUS_DOWNLOADING;
                PhotoSaveTipView.getInstance(frameLayout.getContext()).show(4, frameLayout);
                break;
            case STATUS_OK:
                SinkLog.i(TAG, "onDownloadFinish, download ok");
                status = STATUS_OK;
                PhotoSaveTipView.getInstance(frameLayout.getContext()).show(1, frameLayout);
                break;
            case STATUS_FAILED:
                SinkLog.i(TAG, "onDownloadFinish, download fail");
                status = STATUS_FAILED;
                if (errorCode == 3) {
                    SinkLog.w(TAG, "downloadPhoto,sdcard space short");
                    PhotoSaveTipView.getInstance(frameLayout.getContext()).show(3, frameLayout);
                } else {
                    PhotoSaveTipView.getInstance(frameLayout.getContext()).show(2, frameLayout);
                }
                break;
        }
    }

    void showDownloadStatus(int downloadStatus, FrameLayout frameLayout) {
        showDownloadStatus(downloadStatus, frameLayout, 0);
    }

    /**
     * Returns null when there is no usable external storage, and SPACE_SHORT when free space is
     * below the minimum. Otherwise it returns the folder stored in PreferenceStore, or else the
     * default sdcard_img path, creating that folder if needed.
     */
    public String getPhotoSaveDir() {
        if (!BPIFileUtil.isExternalStorageAvailable()) {
            SinkLog.w(TAG, "getPhotoSaveDir,sdcard is not available");
            return null;
        }
        if (BPIFileUtil.getSDAvailableSize() < MIN_FREE_SPACE) {
            SinkLog.w(TAG, "getPhotoSaveDir,sdcard is space short");
            return SPACE_SHORT;
        }
        String cachePath = PreferenceStore.getPhotoDir();
        if (!TextUtils.isEmpty(cachePath)) {
            SinkLog.i(TAG, "getPhotoSaveDir,shared cache " + cachePath);
            return cachePath;
        }

        cachePath = ContextPath.getPath("sdcard_img");
        File dir = new File(cachePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        SinkLog.i(TAG, "getPhotoSaveDir, cache sdcard " + cachePath);
        return cachePath;
    }

    /**
     * Removes the pending timeout and drops the singleton; getInstance() afterwards builds a new
     * downloader with its own timeout task.
     */
    public void release() {
        if (frameLayout != null) {
            frameLayout.removeCallbacks(timeoutRunnable);
            frameLayout = null;
        }
        timeoutRunnable = null;
        downloadJob = null;
        instance = null;
    }
}
