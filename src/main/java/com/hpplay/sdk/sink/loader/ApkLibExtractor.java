/*
 * Copies a native library out of the running app's APK into a given directory so it can be loaded
 * from there. The APK entry is chosen by ABI under lib/, any existing target file is replaced, and
 * the entry is streamed into it. The finished file is made readable and executable by all.
 * extractLibrary is the public entry point; every failure is logged and reported as a null path.
 */
package com.hpplay.sdk.sink.loader;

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

public class ApkLibExtractor {
    private static final String logTag = "LibLoaderEnhance";

    /**
     * The context argument is not read; only the path decides the directory.
     */
    private static File getDir(Context context, String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // mkdirs also creates any missing parent directories.
            dir.mkdirs(); // ensure the dir exists
        }

        return dir;
    }

    private static File getLibFile(Context context, String path, String filename) {
        return new File(getDir(context, path), System.mapLibraryName(filename));
    }

    /**
     * Only one ABI folder is tried: getAbiType() 1 maps to arm64-v8a and any other value to
     * armeabi-v7a. For filename usbserver on that ABI the lookup is lib/arm64-v8a/libusbserver.so,
     * since System.mapLibraryName adds the lib prefix and .so suffix on Android.
     */
    private static ZipEntry getLibZipEntryByABI(ZipFile apkFile, String filename) {
        // if abi is not arm64-v8a, we will load from armeabi-v7a
        String libResDir = LelinkSoLoader.getAbiType() == 1 ?
                "arm64-v8a" : "armeabi-v7a";

        String libPath = "lib" +
                File.separatorChar +
                libResDir +
                File.separatorChar +
                System.mapLibraryName(filename);

        ZipEntry entry = apkFile.getEntry(libPath);
        if (entry != null) {
            return entry;
        }

        return null;
    }

    /**
     * Returns the absolute path of the extracted file, or null if the APK cannot be opened, has no
     * matching entry, or the copy fails.
     */
    private static String extractLibraryFromAPK(String destDir, String filename) {
        ApplicationInfo appInfo;
        try {
            Context context = Utils.getApplication();
            appInfo = context.getApplicationInfo();
            ZipFile apk = new ZipFile(new File(appInfo.sourceDir), ZipFile.OPEN_READ);
            SinkLog.i(logTag, "unpackLibrariesOnce:" + appInfo.sourceDir);
            try {
                ZipEntry soZipEntry;

                // get file zip path
                soZipEntry = getLibZipEntryByABI(apk, filename);

                if (soZipEntry == null) {
                    SinkLog.i(logTag, appInfo.sourceDir + " doesn't have file ");
                    apk.close();
                    return null;
                }

                File outputFile = getLibFile(context, destDir, filename);
                // Deleting first means the extracted bytes replace any earlier copy rather than
                // being mixed with it.
                if (outputFile.exists()) {
                    SinkLog.i(logTag,"unpackLibrariesOnce outputFile exists,delete");
                    outputFile.delete();
                }
                SinkLog.i(logTag,"unpackLibrariesOnce Extracting native libraries into " + outputFile.getAbsolutePath());

                InputStream is = null;
                FileOutputStream os = null;
                try {
                    // createNewFile returns false when the file is still there, for example if the
                    // delete above failed. That case carries on, because FileOutputStream
                    // truncates the file. A file that is still missing is treated as an I/O error.
                    if (!outputFile.createNewFile()) {
                        SinkLog.i(logTag,"unpackLibrariesOnce " + outputFile.getAbsolutePath() + " createNewFile false");
                        if (!outputFile.exists()) {
                            throw new IOException();
                        }
                    }
                    is = apk.getInputStream(soZipEntry);
                    os = new FileOutputStream(outputFile);
                    byte[] buffer = new byte[16384];
                    int r;
                    // Copies in 16 KiB chunks until read reports the end of the entry.
                    while ((r = is.read(buffer)) > 0) {
                        os.write(buffer, 0, r);
                    }
                } catch (IOException e) {
                    SinkLog.w(logTag, e);
                    if (outputFile.exists()) {
                        if (!outputFile.delete()) {
                            SinkLog.w(logTag, "Failed to delete " + outputFile.getAbsolutePath());
                        }
                    }
                    apk.close();
                    throw e;
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }

                        if (os != null) {
                            os.close();
                        }
                    } catch (Exception e) {
                        SinkLog.w(logTag, "Failed to close is " + e);
                    }
                }
                // Readable and executable by all users, writable only by the owner.
                outputFile.setReadable(true, false);
                outputFile.setExecutable(true, false);
                outputFile.setWritable(true);
                apk.close();
                return outputFile.getAbsolutePath();
            } catch (Exception e1) {
                SinkLog.w(logTag, "Failed to unpack native libraries ", e1);
            } finally {
                try {
                    apk.close();
                } catch (Exception e) {
                    SinkLog.w(logTag, "Failed to unpackLibrariesOnce ", e);
                }
            }
        } catch (Exception e2) {
            SinkLog.w(logTag, "Failed to unpack native libraries ", e2);
        }
        return null;
    }

    public static String extractLibrary(String destDir, String filename) {
        String path = extractLibraryFromAPK(destDir, filename);
        SinkLog.i(logTag, "getLibraryByUnzipAPK path:" + path);
        return path;
    }
}
