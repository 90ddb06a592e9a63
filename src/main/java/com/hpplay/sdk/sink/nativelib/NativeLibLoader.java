/*
 * Extracts one native library from the app's own APK into a given directory and returns the
 * absolute path of the extracted file. getLibraryByUnzipAPK calls unpackLibrariesOnce, which opens
 * the APK at ApplicationInfo.sourceDir as a zip, picks the entry for the current ABI through
 * findLibraryEntry, deletes any old copy and streams the entry into a new file named by
 * System.mapLibraryName. Every failure is logged and yields null instead of an exception.
 */
package com.hpplay.sdk.sink.nativelib;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.hpplay.sdk.sink.service.LelinkSoLoader;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class NativeLibLoader {
    private static final String TAG = "LibLoaderEnhance";

    /**
     * Creates the given directory if it doesn't exist.
     */
    private static File ensureDirectory(Context context, String outputPath) {
        // mkdir creates only the last path element, so the parent directory must already exist;
        // its result is not checked here.
        File dir = new File(outputPath);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    /**
     * Returns the given library file in the given directory.
     */
    private static File getLibraryFile(Context outputDir, String outputPath, String libName) {
        File dir = ensureDirectory(outputDir, outputPath);
        // System.mapLibraryName turns a name such as "foo" into the platform file name,
        // "libfoo.so" on Android.
        return new File(dir, System.mapLibraryName(libName));
    }

    /**
     * Looks up the library for one ABI only: arm64-v8a when LelinkSoLoader reports ABI_64, armeabi-v7a
     * for every other value. There is no fallback to the other ABI.
     */
    private static ZipEntry findLibraryEntry(ZipFile zipFile, String libName) {
        String arch;
        if (LelinkSoLoader.getAbiType() == LelinkSoLoader.ABI_64) {
            arch = "arm64-v8a";
        } else {
            arch = "armeabi-v7a";
        }
        String libnameVersion = System.mapLibraryName(libName);
        // For libName "foo" on a 64-bit ABI the entry looked up is "lib/arm64-v8a/libfoo.so";
        // File.separatorChar is '/' on Android, matching zip entry names.
        ZipEntry entry = zipFile.getEntry("lib" + File.separatorChar + arch + File.separatorChar + libnameVersion);
        if (entry != null) {
            return entry;
        }
        return null;
    }

    /**
     * Extracts the given library from the APK file into the output directory,
     * replacing any existing copy.
     *
     * @return the path of the extracted library, or null on failure
     */
    private static String unpackLibrariesOnce(String outputDir, String libName) {
        ZipFile zipFile;
        ApplicationInfo applicationInfo;
        Context mContext;
        try {
            mContext = Utils.getApplication();
            applicationInfo = mContext.getApplicationInfo();
            // Failing to get the context or open the APK returns null here, before there is a zip
            // to close.
            zipFile = new ZipFile(new File(applicationInfo.sourceDir),
                    ZipFile.OPEN_READ);
        } catch (Exception e) {
            SinkLog.w(TAG, "Failed to unpack native libraries ", e);
            return null;
        }
        try {
            SinkLog.i(TAG, "unpackLibrariesOnce:" + applicationInfo.sourceDir);
            ZipEntry entry = findLibraryEntry(zipFile, libName);
            if (entry == null) {
                SinkLog.i(TAG, applicationInfo.sourceDir + " doesn't have file ");
                zipFile.close();
                return null;
            }
            File outputFile = getLibraryFile(mContext, outputDir, libName);

            // Any earlier copy is deleted so the file written always comes fresh from the APK.
            if (outputFile.exists()) {
                SinkLog.i(TAG,"unpackLibrariesOnce outputFile exists,delete");
                outputFile.delete();
            }
            SinkLog.i(TAG, "unpackLibrariesOnce Extracting native libraries into "
                    + outputFile.getAbsolutePath());
            try {
                // A false result is accepted when the file exists anyway; only a file that is
                // still missing counts as an error.
                if (!outputFile.createNewFile()) {
                    SinkLog.i(TAG,"unpackLibrariesOnce " + outputFile.getAbsolutePath() + " createNewFile false");
                    if (!outputFile.exists()) {
                        throw new IOException();
                    }
                }
                InputStream is = null;
                FileOutputStream os = null;
                try {
                    is = zipFile.getInputStream(entry);
                    os = new FileOutputStream(outputFile);
                    byte[] byteArr = new byte[16 * 1024];
                    int count;
                    // Copies in 16 KB chunks until read returns no more bytes.
                    while ((count = is.read(byteArr)) > 0) {
                        os.write(byteArr, 0, count);
                    }
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (os != null) {
                            os.close();
                        }
                    } catch (Exception e) {
                        SinkLog.w(TAG, "Failed to close is " + e);
                    }
                }
                // Readable and executable by every user, writable by its owner.
                outputFile.setReadable(true, false);
                outputFile.setExecutable(true, false);
                outputFile.setWritable(true);
            } catch (IOException e) {
                SinkLog.w(TAG, e);
                if (outputFile.exists() && !outputFile.delete()) {
                    SinkLog.w(TAG, "Failed to delete " + outputFile.getAbsolutePath());
                }
                zipFile.close();
                throw e;
            }
            zipFile.close();
            return outputFile.getAbsolutePath();
        } catch (Exception e) {
            SinkLog.w(TAG, "Failed to unpack native libraries ", e);
            return null;
        } finally {
            try {
                // Closes the zip on every path, including those that already closed it; a second
                // close of a ZipFile has no effect.
                zipFile.close();
            } catch (Exception e2) {
                SinkLog.w(TAG, "Failed to unpackLibrariesOnce ", e2);
            }
        }
    }

    public static String getLibraryByUnzipAPK(String outputDir, String libName) {
        String path = unpackLibrariesOnce(outputDir, libName);
        SinkLog.i(TAG, "getLibraryByUnzipAPK path:" + path);
        return path;
    }
}
