/*
 * Stores one text blob per type as a file in a folder on external storage, and reads it back.
 * saveCache and readCache build the same file name from the MD5 of the package name, the session
 * app id and the type. A read therefore finds what a write with the same context, app id and type
 * left. readCache also tries an older name before giving up. The folder path is fixed when the
 * class loads, and failures are logged and give no file or an empty string rather than an
 * exception.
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

public class CacheFileHelper {
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    private static final String TAG = "MagicalCacheFile";
    private static String FOLDER_NAME = "magical";
    private static String FILE_PREFIX = "MG";
    private static String FILE_SUFFIX = ".mg";
    private static String SEPARATOR = "-";
    private static String sdcardPath = Environment.getExternalStorageDirectory().getPath();
    /**
     * Built once from the external storage root; the static block below may append the debug
     * suffix, so debug and release builds use different folders.
     */
    private static String cacheDir = sdcardPath + File.separator + FOLDER_NAME;


    static {
        if (AppIdHelper.isDebug()) {
            cacheDir += "_debug";
        }
    }

    /**
     * Overwrites rather than appends, since the FileOutputStream truncates any earlier content for
     * this type. mkdir creates only the last folder level. The session app id is read at call
     * time, so a later change of app id writes to a different file.
     */
    public static void saveCache(Context context, String data, int type) {
        if (TextUtils.isEmpty(sdcardPath) || TextUtils.isEmpty(cacheDir)) {
            SinkLog.w(TAG, "sd card is not exits");
            return;
        }
        File file1 = new File(cacheDir);
        if (!file1.exists()) {
            file1.mkdir();
        }
        FileOutputStream fos = null;
        // Example: for type 2 and app id 1234 the name is the package MD5 followed by
        // -1234-MG2.mg.
        String newName = EncryptUtil.md5EncryData(context.getPackageName()) + SEPARATOR + Session.getInstance().mAppId + SEPARATOR + FILE_PREFIX + type + FILE_SUFFIX;
        File file2 = new File(file1.getPath() + File.separator + newName);
        if (!file2.exists()) {
            try {
                file2.createNewFile();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        try {
            fos = new FileOutputStream(file2);
            fos.write(data.getBytes());
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }

    }


    /**
     * Returns an empty string when the folder is missing, when neither file name exists, when
     * reading throws, or when the file is empty; otherwise returns the whole file decoded as
     * UTF-8.
     */
    public static String readCache(Context context, int type) {
        if (TextUtils.isEmpty(sdcardPath) || TextUtils.isEmpty(cacheDir)) {
            SinkLog.w(TAG, "sd card is not exits");
            return "";
        }
        File file1 = new File(cacheDir);
        if (!file1.exists()) {
            SinkLog.w(TAG, "serverDir is not exits");
            return "";
        }
        File file2 = null;
        String newName = EncryptUtil.md5EncryData(context.getPackageName()) + SEPARATOR + Session.getInstance().mAppId + SEPARATOR + FILE_PREFIX + type + FILE_SUFFIX;
        file2 = new File(file1.getPath() + File.separator + newName);
        if (!file2.exists()) {
            SinkLog.w(TAG, "new serverFile is not exits");
            // fall back to the older file name that has no app id in it
            String oldName = EncryptUtil.md5EncryData(context.getPackageName()) + FILE_PREFIX + type + FILE_SUFFIX;
            file2 = new File(file1.getPath() + File.separator + oldName);
            if (!file2.exists()) {
                SinkLog.w(TAG, "old serverFile is not exits");
                return "";
            }
        }
        String content = "";
        FileInputStream fis = null;
        int len = 0;
        try {
            fis = new FileInputStream(file2);
            // available() is taken as the file length, so one read fills the buffer with the whole
            // file; a len of 0 or -1 leaves content empty.
            byte[] buffer = new byte[fis.available()];
            len = fis.read(buffer);
            fis.close();
            if (len > 0) {
                content = new String(buffer, "UTF-8");
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "getCacheFileContent failed");
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
        return content;

    }

}
