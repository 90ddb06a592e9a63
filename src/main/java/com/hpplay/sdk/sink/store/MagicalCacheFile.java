/*
 * Stores and reads small text caches as files in a shared folder on external storage, one file per
 * cache type and per app package. The folder path is fixed once in the static block. Both methods
 * build the file name from the MD5 of the package name plus the type, so a writer and a reader in
 * the same package use the same file. Reading also accepts an older name without separators, and
 * returns an empty string whenever nothing usable is found.
 */
package com.hpplay.sdk.sink.store;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.upgrade.support.AppIdHelper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MagicalCacheFile {

    public static final int CACHE_TYPE_1 = 1;
    public static final int CACHE_TYPE_2 = 2;
    public static final int CACHE_TYPE_3 = 3;
    public static final int CACHE_TYPE_4 = 4;
    private static final String TAG = "MagicalCacheFile";
    private static String FOLDER_NAME = "magical";
    private static String FILE_PREFIX = "MG";
    private static String FILE_SUFFIX = ".mg";
    private static String SEPARATOR = "-";
    private static String sdCardPath;
    private static String cacheDir;

    static {
        // Computed once at class load. Debug builds add a "_debug" suffix (for example
        // "<storage>/magical_debug"), which keeps debug and release caches in separate folders.
        sdCardPath = Environment.getExternalStorageDirectory().getPath();
        cacheDir = sdCardPath + File.separator + FOLDER_NAME;
        if (AppIdHelper.isDebug()) {
            cacheDir = cacheDir + "_" + "debug";
        }
    }

    /**
     * Replaces the file's whole content with content. Failures are logged and swallowed, so
     * callers get no signal when nothing was written.
     */
    public static void writeCacheFile(Context context, String content, int type) {
        if (TextUtils.isEmpty(sdCardPath) || TextUtils.isEmpty(cacheDir)) {
            SinkLog.w(TAG, "sd card is not exits");
            return;
        }
        File sdCardDir = new File(cacheDir);
        if (!sdCardDir.exists()) {
            // Only this one folder level is created; its parent is the external storage root.
            sdCardDir.mkdir();
        }
        String sourceFileName = EncryptUtil.md5EncryData(context.getPackageName());
        // For type 2 the name is "<md5 of package>--MG2.mg".
        String targetFileName = sourceFileName + SEPARATOR + SEPARATOR + FILE_PREFIX + type + FILE_SUFFIX;
        File newCacheFile = new File(sdCardDir.getPath() + File.separator + targetFileName);
        if (!newCacheFile.exists()) {
            try {
                newCacheFile.createNewFile();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(newCacheFile);
            out.write(content.getBytes());
            out.close();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e1) {
                SinkLog.w(TAG, e1);
            }
        }
    }

    /**
     * Returns the whole file decoded as UTF-8, or "" when the storage, folder or file is missing,
     * when the read throws, or when zero bytes come back.
     */
    public static String readCacheFile(Context context,int cacheType) {
        if (TextUtils.isEmpty(sdCardPath) || TextUtils.isEmpty(cacheDir)) {
            SinkLog.w(TAG, "sd card is not exits");
            return "";
        }
        File sdCardDir = new File(cacheDir);
        if (!sdCardDir.exists()) {
            SinkLog.w(TAG, "serverDir is not exits");
            return "";
        }
        String sourceFileName = EncryptUtil.md5EncryData(context.getPackageName());
        String targetFileName = sourceFileName + SEPARATOR + SEPARATOR + FILE_PREFIX + cacheType + FILE_SUFFIX;
        File newCacheFile = new File(sdCardDir.getPath() + File.separator + targetFileName);
        if (!newCacheFile.exists()) {
            SinkLog.w(TAG, "new serverFile is not exits");
            // fall back to the older file name without separators
            targetFileName = sourceFileName + FILE_PREFIX + cacheType + FILE_SUFFIX;
            newCacheFile = new File(sdCardDir.getPath() + File.separator + targetFileName);
            if (!newCacheFile.exists()) {
                SinkLog.w(TAG, "old serverFile is not exits");
                return "";
            }
        }
        InputStream in = null;
        try {
            in = new FileInputStream(newCacheFile);
            // The buffer is sized to the byte count the stream reports, and a single read fills
            // it.
            int length = in.available();
            byte[] buffer = new byte[length];
            int ret = in.read(buffer);
            in.close();
            if (ret > 0) {
                return new String(buffer, "UTF-8");
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "getCacheFileContent failed");
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {

            }
        }
        return "";
    }

}
