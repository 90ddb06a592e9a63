/*
 * Decides whether an updated native library is needed and fetches it. upgradeIfNeeded checks for
 * liblbffmpeg.so under UPDATE_DIR_PATH. When that file is absent and the SDK version is within the
 * limit, it queues an async download of a zip to ZIP_PATH. The download listener is given this
 * instance. parseZip unpacks ZIP_PATH into UPDATE_DIR_PATH and then removes the zip.
 */
package com.hpplay.sdk.sink.upgrade;

import android.content.Context;

import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.io.File;

public class IjkUpgrade {
    private static final String LOG_TAG = "IjkUpgrade";
    private static final int VERSION_CODE_LIMIT = 60002;
    /**
     * An empty sdkVersion maps to 0, which counts as within the limit; any other value must parse
     * as an int, or class initialisation fails with NumberFormatException.
     */
    private static final int mRemoteVersion = SinkUtils.sdkVersion.equals("") ? 0 : Integer.parseInt(SinkUtils.sdkVersion);
    public static String ZIP_FILE_NAME = "ijk_update.zip";
    public static String DIR_NAME = "ijk_update";

    /**
     * Both paths are fixed once at class load under the same data_file base, so the zip and its
     * extracted directory are siblings.
     */
    private static final String ZIP_PATH = ContextPath.jointPath(ContextPath.getPath("data_file"), ZIP_FILE_NAME);
    public static final String UPDATE_DIR_PATH = ContextPath.jointPath(ContextPath.getPath("data_file"), DIR_NAME);

    private Context mContext;

    public IjkUpgrade(Context applicationContext) {
        mContext = applicationContext;
    }

    public void upgradeIfNeeded() {
        if (isLibMissing()) {
            downloadZip();
        }
    }

    /**
     * True only when the version is at most 60002 and the library file is absent. For example,
     * version 60001 with no file gives true, while 60003 gives false whether or not the file
     * exists.
     */
    public static boolean isLibMissing() {
        String libPath = ContextPath.jointPath(UPDATE_DIR_PATH, "liblbffmpeg.so");
        File libLBFile = new File(libPath);
        return mRemoteVersion <= VERSION_CODE_LIMIT && !libLBFile.exists();
    }

    public static boolean isIjkSupported() {
        return mRemoteVersion <= VERSION_CODE_LIMIT;
    }

    /**
     * Synchronized on this instance, so concurrent callers queue their tasks one after another;
     * every call still queues a new download aimed at the same ZIP_PATH.
     */
    private synchronized void downloadZip() {
        SinkLog.i(LOG_TAG, "startDownloadZip path" + ZIP_PATH);
        IjkDownloadListener listener = new IjkDownloadListener(this);
        String url = "https://cdn.upgrade.example/release/out/ijkupdate.60010-18901.zip";
        AsyncFileParameter parameter = new AsyncFileParameter(url, ZIP_PATH);
        AsyncManager.getInstance().exeFileTask("dldZip", parameter,
                listener);
    }

    final boolean parseZip() {
        SinkLog.i(LOG_TAG, "parseZip:" + ZIP_PATH);
        String targetPath = null;
        try {
            targetPath = BPIFileUtil.unzipFileToPath(ZIP_PATH, UPDATE_DIR_PATH);
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, "parseDownload failed, cause: unZip failed " + e);
        }
        // The zip is deleted whether or not the unzip threw.
        new File(ZIP_PATH).delete();
        return false;
    }

}
