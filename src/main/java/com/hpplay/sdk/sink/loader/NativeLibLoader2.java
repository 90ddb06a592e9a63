/*
 * Copies one native library for the current ABI out of the running app's installed APK into a
 * given directory and returns the copy's absolute path, or null on any failure. getLibraryPath
 * calls unpackLibrary. That method finds the application through reflection, opens the APK, finds
 * the entry for the ABI and replaces any earlier copy. It then streams the bytes out and sets the
 * file's permissions. Nothing is cached, so each call extracts again.
 */
package com.hpplay.sdk.sink.loader;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.hpplay.sdk.sink.service.LelinkSoLoader;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

// 从安装包中解压当前架构的 so 库到指定目录
public class NativeLibLoader2 {
    private static final String LOG_TAG = "LibLoaderEnhance";

    /**
     * Creates the directory with any missing parents; a failed mkdirs is not reported, so the
     * later createNewFile is where that failure surfaces as an IOException.
     */
    private static File ensureDir(Context context, String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Calls ActivityThread.currentApplication through reflection, so callers need not pass a
     * Context. Reflection errors propagate to unpackLibrary, which logs them and returns null.
     */
    private static Application getCurrentApplication() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return (Application)Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null);
    }

    /**
     * System.mapLibraryName turns "foo" into "libfoo.so" on Android, which makes the file name
     * match the APK entry name.
     */
    private static File getLibFile(Context context, String path, String name) {
        return new File(ensureDir(context, path), System.mapLibraryName(name));
    }

    /**
     * Looks up the entry under lib/<abi>/ in the installed APK, where the ABI is arm64-v8a only
     * when LelinkSoLoader.getAbiType() returns ABI_64 and armeabi-v7a otherwise; returns null when the APK holds no
     * such entry.
     */
    private static ZipEntry findLibEntry(ZipFile zipFile, String name) {
        String libPrefixName = LelinkSoLoader.getAbiType()==LelinkSoLoader.ABI_64?"arm64-v8a":"armeabi-v7a";
        // File.separatorChar is '/' on Android, which matches the separator used in zip entry
        // names.
        ZipEntry zipEntry = zipFile.getEntry("lib" + File.separatorChar + libPrefixName + File.separatorChar + System.mapLibraryName(name));
        return zipEntry == null ? null : zipEntry;
    }

    /**
     * Returns the extracted file's absolute path only after a complete copy; every failure path
     * leaves the result null.
     */
    private static String unpackLibrary(String path, String name) {
        ZipFile zipFile = null;
        String outputPath = null;

        try {
            Application currentApplicaton = getCurrentApplication();
            Context currentContext = currentApplicaton.getApplicationContext();
            ApplicationInfo appInfo = currentContext.getApplicationInfo();
            File sourceDir = new File(appInfo.sourceDir);
            // Mode 1 is ZipFile.OPEN_READ.
            zipFile = new ZipFile(sourceDir, 1);
            SinkLog.i(LOG_TAG, "unpackLibrariesOnce:" + appInfo.sourceDir);
            ZipEntry entry = findLibEntry(zipFile, name);
            // The APK has no library for this ABI; the result stays null.
            if (entry == null) {
                SinkLog.i(LOG_TAG, "" + appInfo.sourceDir + " doesn\'t have file ");
                zipFile.close();
            } else {
                File outputFile = getLibFile(currentContext, path, name);
                // The old copy is deleted first, because createNewFile returns false for an
                // existing file and would abort the extraction.
                if (outputFile.exists()) {
                    SinkLog.i(LOG_TAG, "unpackLibrariesOnce outputFile exists,delete");
                    outputFile.delete();
                }
                SinkLog.i(LOG_TAG, "unpackLibrariesOnce Extracting native libraries into " + outputFile.getAbsolutePath());
                try {
                    // A false result is turned into an IOException so it goes through the cleanup
                    // below.
                    if (!outputFile.createNewFile()) {
                        throw new IOException();
                    }

                    InputStream is = null;
                    FileOutputStream os = null;
                    try {
                        is = zipFile.getInputStream(entry);
                        os = new FileOutputStream(outputFile);
                        byte[] buffer = new byte[16384];

                        int bytesRead;
                        // Copies in 16 KB blocks until read stops returning a positive count.
                        while((bytesRead = is.read(buffer)) > 0) {
                            os.write(buffer, 0, bytesRead);
                        }
                    } finally {
                        try {
                            if (is != null) {
                                is.close();
                            }

                            if (os != null) {
                                os.close();
                            }
                        } catch (Exception eIO) {
                            SinkLog.w(LOG_TAG, "Failed to close is " + eIO);
                        }
                    }

                    // Readable and executable by everyone, writable only by the owner (setWritable
                    // defaults to owner only).
                    outputFile.setReadable(true, false);
                    outputFile.setExecutable(true, false);
                    outputFile.setWritable(true);
                } catch (IOException e) {
                    SinkLog.w(LOG_TAG, e);
                    if (outputFile.exists() && !outputFile.delete()) {
                        SinkLog.w(LOG_TAG, "Failed to delete " + outputFile.getAbsolutePath());
                    }
                    zipFile.close();
                    throw e;
                }
                // The finally block closes the zip again; a second close of a ZipFile has no
                // effect.
                zipFile.close();
                outputPath = outputFile.getAbsolutePath();
            }
        } catch (Exception eAll) {
            SinkLog.w(LOG_TAG, "Failed to unpack native libraries ", eAll);
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (Exception eZip) {
                SinkLog.w(LOG_TAG,"Failed to unpackLibrariesOnce ", eZip);
            }
        }
        return outputPath;
    }

    /**
     * Public entry point. Re-extracts on every call and returns null whenever the library could
     * not be written.
     */
    public static String getLibraryPath(String path, String name) {
        String tmpPath = unpackLibrary(path, name);
        SinkLog.i(LOG_TAG, "getLibraryByUnzipAPK path:" + tmpPath);
        return tmpPath;
    }
}
