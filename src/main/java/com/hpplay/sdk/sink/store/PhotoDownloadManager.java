/*
 * Downloads one photo from a URL into a local folder and shows its state as a tip view inside a
 * caller-supplied FrameLayout. downloadPhoto checks free space and whether a file named with the
 * URL key already exists. It then starts an async file job with a listener and posts a timeout
 * task on the layout. The listener and the timeout task are given this manager, and frameLayout,
 * downloadJob and finished are package-visible. release drops the layout, task and singleton, so
 * the next getInstance builds a fresh manager.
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

public class PhotoDownloadManager {
    public static final String SPACE_SHORT = "sdcard_space_short";
    public static final String JPG_SUFFIX = ".jpg";
    public static final int STATUS_NONE = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_OK = 2;
    public static final int STATUS_FAILED = 3;
    private static final String TAG = "TIP_PhotoFileSave";
    /**
     * 30 MB; when less than this is free, getPhotoSaveDir returns SPACE_SHORT instead of a folder.
     */
    private static final long MIN_FREE_SPACE = 30 * 1024 * 1024L;
    /**
     * Delay before the timeout task posted on the layout runs, unless it is removed first.
     */
    private static final long TIMEOUT_MS = 15 * 1000;
    private static PhotoDownloadManager instance;
    public int status;
    FrameLayout frameLayout;
    AsyncFileJob downloadJob;
    /**
     * Set false before each new job starts; volatile makes a write from one thread visible to the
     * others.
     */
    volatile boolean finished;
    /**
     * One task per manager, so removing it from the old layout cancels a pending timeout before a
     * new one is posted.
     */
    private Runnable timeoutTask;

    private PhotoDownloadManager() {
        finished = false;
        status = STATUS_NONE;
        timeoutTask = new PhotoDownloadTimeoutTask(this);
    }

    public static synchronized PhotoDownloadManager getInstance() {
        if (instance == null) {
            instance = new PhotoDownloadManager();
        }
        return instance;
    }

    /**
     * Once status is STATUS_OK, any later call only shows the OK tip without downloading, whatever
     * the URL, until release lets a new manager be built.
     */
    public void downloadPhoto(String fileUrl, FrameLayout frameLayout) {
        if (frameLayout == null) {
            SinkLog.w(TAG, "downloadPhoto,frameLayout is null");
            return;
        }
        if (TextUtils.isEmpty(fileUrl)) {
            SinkLog.w(TAG, "downloadPhoto,url is invalid");
            return;
        }
        if (status == STATUS_OK) {
            showStatus(STATUS_OK, frameLayout);
            return;
        }
        String photoSaveDir = getPhotoSaveDir();
        if (TextUtils.isEmpty(photoSaveDir)) {
            showStatus(STATUS_FAILED, frameLayout);
            return;
        }
        // SPACE_SHORT is a marker, not a path; passing STATUS_FAILED as fileSaveStatus picks the
        // space-short tip instead of the plain failure tip.
        if (photoSaveDir.equalsIgnoreCase(SPACE_SHORT)) {
            showDownloadStatus(STATUS_FAILED, frameLayout, STATUS_FAILED);
            return;
        }
        if (!photoSaveDir.endsWith(File.separator)) {
            photoSaveDir += File.separator;
        }
        // The old layout is kept so its pending timeout can be removed before the timeout is
        // posted on the new layout.
        FrameLayout previousLayout = this.frameLayout;
        this.frameLayout = frameLayout;
        String urlMd5 = buildUrlKey(fileUrl);
        if (TextUtils.isEmpty(urlMd5)) {
            SinkLog.w(TAG, "downloadPhoto,urlMd5 is invalid");
            showStatus(STATUS_FAILED, frameLayout);
            return;
        }
        File file = new File(photoSaveDir);
        if (file != null && file.exists() && file.isDirectory()) {
            String[] fileList = file.list();
            if (fileList != null && fileList.length > 0) {
                boolean fileExist = false;
                for (String item : fileList) {
                    // Any name containing the key counts as done, which includes the key-plus-.jpg
                    // name this method writes below.
                    if (item.contains(urlMd5)) {
                        fileExist = true;
                        break;
                    }
                }
                if (fileExist) {
                    showStatus(STATUS_OK, frameLayout);
                    return;
                }
            }
        }
        if (previousLayout != null) {
            previousLayout.removeCallbacks(timeoutTask);
        }
        showStatus(STATUS_DOWNLOADING, frameLayout);
        // Target is folder plus key plus .jpg, the same name the existence check above looks for.
        AsyncFileParameter params = new AsyncFileParameter(fileUrl, photoSaveDir + urlMd5 + JPG_SUFFIX);
        finished = false;
        downloadJob = AsyncManager.getInstance().exeFileTaskOnMainCallback("ptoDld", params, new PhotoDownloadListener(this, fileUrl, frameLayout));
        // Posted after the job starts, so the timeout task runs 15 seconds later on the layout's
        // thread unless it is removed.
        frameLayout.postDelayed(timeoutTask, TIMEOUT_MS);
    }

    // key is the md5 of the url path after the host part, or of the whole url on failure
    private String buildUrlKey(String fileUrl) {
        String urlMd5 = null;
        try {
            int index = fileUrl.indexOf("/", 10);
            if (index > 0 && fileUrl.length() > index + 1) {
                urlMd5 = EncryptUtil.md5EncryData(fileUrl.substring(index));
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "downloadPhoto,exception " + e);
            urlMd5 = EncryptUtil.md5EncryData(fileUrl);
        }
        return urlMd5;
    }

    /**
     * Sets this.status and shows the tip for it; STATUS_NONE or any unlisted value changes
     * nothing. fileSaveStatus matters only for STATUS_FAILED, where STATUS_FAILED picks one tip
     * code and any other value picks the other.
     */
    private void showDownloadStatus(int status, FrameLayout frameLayout, int fileSaveStatus) {
        if (frameLayout == null) {
            SinkLog.w(TAG, "showPhotoDownloadStatus,frameLayout is null");
            return;
        }
        switch (status) {
            case STATUS_OK:
                SinkLog.i(TAG, "onDownloadFinish, download ok");
                this.status = STATUS_OK;
                PhotoSaveTipView.getInstance(frameLayout.getContext()).show(1, frameLayout);
                break;
            case STATUS_DOWNLOADING:
                SinkLog.i(TAG, "onDownloadFinish, downloading");
                this.status = STATUS_DOWNLOADING;
                PhotoSaveTipView.getInstance(frameLayout.getContext()).show(4, frameLayout);
                break;
            case STATUS_FAILED:
                SinkLog.i(TAG, "onDownloadFinish, download fail");
                this.status = STATUS_FAILED;
                if (fileSaveStatus == STATUS_FAILED) {
                    SinkLog.w(TAG, "downloadPhoto,sdcard space short");
                    PhotoSaveTipView.getInstance(frameLayout.getContext()).show(3, frameLayout);
                } else {
                    PhotoSaveTipView.getInstance(frameLayout.getContext()).show(2, frameLayout);
                }
                break;
        }
    }

    /**
     * Passes STATUS_NONE, so a failure shown here uses the ordinary failure tip, not the
     * space-short one.
     */
    private void showStatus(int status, FrameLayout frameLayout) {
        showDownloadStatus(status, frameLayout, STATUS_NONE);
    }

    /**
     * Returns null when external storage is unavailable, SPACE_SHORT when free space is under 30
     * MB, the folder saved in PreferenceStore when one is set, and otherwise a default path
     * created on demand. The space check runs first, so low space blocks even a saved folder.
     */
    public String getPhotoSaveDir() {
        String dir = null;
        if (!BPIFileUtil.isExternalStorageAvailable()) {
            SinkLog.w(TAG, "getPhotoSaveDir,sdcard is not available");
        } else {
            long avaliableSize = BPIFileUtil.getSDAvailableSize();
            if (avaliableSize < MIN_FREE_SPACE) {
                SinkLog.w(TAG, "getPhotoSaveDir,sdcard is space short");
                return SPACE_SHORT;
            }
            dir = PreferenceStore.getPhotoDir();
            if (!TextUtils.isEmpty(dir)) {
                SinkLog.i(TAG, "getPhotoSaveDir,shared cache " + dir);
                return dir;
            } else {
                dir = ContextPath.getPath("sdcard_img");
                File file = new File(dir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                SinkLog.i(TAG, "getPhotoSaveDir, cache sdcard " + dir);
            }
        }
        return dir;
    }

    /**
     * Only drops references: the download job is not cancelled and status is not reset on this
     * object.
     */
    public void release() {
        if (frameLayout != null) {
            frameLayout.removeCallbacks(timeoutTask);
            frameLayout = null;
        }
        timeoutTask = null;
        downloadJob = null;
        instance = null;
    }
}
