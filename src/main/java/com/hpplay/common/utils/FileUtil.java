/*
 * File helpers that report failure as a neutral value (false, null or 0) and log the exception as
 * a warning. deleteFile walks a folder depth first, file2Bytes holds the whole file in memory, and
 * getAvailSize asks StatFs about the file system holding the path.
 */
package com.hpplay.common.utils;

import android.os.StatFs;

import com.hpplay.common.log.LeLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class FileUtil {
    private static final String TAG = "FileUtil";

    /** Deletes a file, or a folder with all it holds. */
    public static boolean deleteFile(File file) {
        // A null or missing file gives false with nothing deleted.
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children go first because File.delete fails on a folder that still has
                    // entries. A child that can't be deleted is skipped, but the folder then stays
                    // and the result is false.
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /** The file's bytes, or null when it can't be read. */
    public static byte[] file2Bytes(String path) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } catch (Exception e) {
            LeLog.w(TAG, e);
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
            }
        }
    }

    /** Free bytes available to this app on the file system holding path, 0 when unknown. */
    public static long getAvailSize(String path) {
        try {
            StatFs statFs = new StatFs(path);
            // This is available blocks times block size; for example, 1000 blocks of 4096 bytes
            // give 4096000.
            return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        } catch (Exception e) {
            LeLog.w(TAG, e);
            return 0;
        }
    }
}
