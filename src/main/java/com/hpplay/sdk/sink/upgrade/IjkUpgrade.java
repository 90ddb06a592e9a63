/*
 * Downloads a fixed zip archive and unpacks it into the ijk_update folder under the data_file
 * path, but only when the API version is at or below 60002 and liblbffmpeg.so is not already in
 * that folder. start checks needUpgrade, then hands the download to AsyncManager with an
 * UpgradeDownloadListener that holds this object. parseZip unzips the saved archive into ijkDir
 * and then deletes the archive.
 */
package com.hpplay.sdk.sink.upgrade;

import android.content.Context;

import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.BuUtils;

import java.io.File;

public class IjkUpgrade {
    private static final String TAG = "IjkUpgrade";
    // highest api version that still needs the ijk update
    private static final int versionLimit = 60002;
    /**
     * An empty API_VERSION counts as 0, which always passes the version limit; a non-numeric value
     * makes Integer.parseInt throw during class initialisation.
     */
    private static final int apiVersion = BuUtils.API_VERSION.equals("") ? 0 : Integer.parseInt(BuUtils.API_VERSION);
    public static String zipFileName = "ijk_update.zip";
    public static String dirName = "ijk_update";
    private static final String zipPath = ContextPath.jointPath(ContextPath.getPath("data_file"), zipFileName);
    public static final String ijkDir = ContextPath.jointPath(ContextPath.getPath("data_file"), dirName);


    private Context context;

    public IjkUpgrade(Context context) {
        this.context = context;
    }

    public void start() {
        if (!needUpgrade())
            return;
        downloadZip();
    }

    public static boolean needUpgrade() {
        String ijk = ContextPath.jointPath(ijkDir, "liblbffmpeg.so");
        File ijkFile = new File(ijk);
        // Both conditions must hold: apiVersion 60002 with no library file gives true, while 60003
        // gives false even when the file is missing.
        return apiVersion <= versionLimit && !ijkFile.exists();
    }

    public static boolean isLegacyVersion() {
        return apiVersion <= versionLimit;
    }

    private synchronized void downloadZip() {
        SinkLog.i(TAG, "startDownloadZip path" + zipPath);
        UpgradeDownloadListener callback = new UpgradeDownloadListener(this);
        String requestUrl = "https://updates.example/release/out/ijkupdate.60010-18901.zip";
        // The archive is always saved to the same zipPath, so a new download lands where parseZip
        // expects it.
        AsyncFileParameter parameter = new AsyncFileParameter(requestUrl, zipPath);
        AsyncManager.getInstance().exeFileTask("dldZip", parameter, callback);

    }

    final boolean parseZip() {
        SinkLog.i(TAG, "parseZip:" + zipPath);
        // An unzip failure is only logged, so the archive below is deleted in every case.
        try {
            BPIFileUtil.unzipFileToPath(zipPath, ijkDir);
        } catch (Exception e) {
            SinkLog.w(TAG, "parseDownload failed, cause: unZip failed " + e);
        }
        File directory = new File(zipPath);
        directory.delete();
        return false;
    }


}
