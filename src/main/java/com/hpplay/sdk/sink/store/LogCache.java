/*
 * Resolves file paths for log storage under the data directory. getLogDir reads the "log_dir"
 * preference, and when it is empty or points under the sdcard path, it switches to "sink/a/log"
 * under the data path, creates that directory if needed and stores it back. getLogOutputFilePath
 * builds a fresh log.zip next to that directory.
 */
package com.hpplay.sdk.sink.store;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.File;

/**
 * 记录日志文件的缓存存放地址
 */
public class LogCache {
    private static final String TAG = "LogCache";

    public static String getLogDir(Context context) {
        String logDir = Preference.getInstance().getString("log_dir", null);
        // A cached path under the sdcard location is discarded, so logs always end up under the
        // data path.
        if(TextUtils.isEmpty(logDir) || logDir.contains(ContextPath.getPath("sdcard_file"))){
            logDir = ContextPath.jointPath(ContextPath.getPath("data_file"), "sink/a/log");
            File logDirPath = new File(logDir);
            if (!logDirPath.exists()) {
                SinkLog.i(TAG, "getLogDir DATA_FILE isFileMakeDirSuccess  " + logDirPath.mkdirs());
            }
            // Saving the path makes later calls take the else branch and skip the directory check.
            Preference.getInstance().putString("log_dir",logDir);
            SinkLog.i(TAG, "getLogDir cache data " + logDir);
        } else {
                SinkLog.i(TAG, "getLogDir cache "+logDir);
        }
        return logDir;
    }


    /**
     * Recreates an empty log.zip under the data directory and returns its path.
     */
    public static String getLogOutputFilePath(Context context) {
        String outputFile = ContextPath.jointPath(ContextPath.getPath("data_file"), "sink/a/log.zip");
        File logFilePath = new File(outputFile);
        // The old file is deleted first because createNewFile returns false when the file already
        // exists.
        if (logFilePath.exists()) {
            logFilePath.delete();
        }
        try {
            SinkLog.i(TAG, "getLogOutputFilePath DATA_FILE isFileCreateSuccess  " + logFilePath.createNewFile());
        } catch (Exception e) {
            // A creation failure is only logged, and the path is returned anyway.
            SinkLog.w(TAG, e);
        }
        SinkLog.i(TAG, "getLogOutputFilePath data");
        return outputFile;
    }
}
