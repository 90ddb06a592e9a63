/*
 * Finds and loads native libraries by trying an ordered list of candidate files and accepting only
 * one that passes LelinkSoLoader's MD5 check. If no candidate works, the library is extracted from
 * the APK into the data_common directory. loadSo records the folder of the lelink library in
 * defaultPath. loadIjkSo, isFfmpegExists and findLibPath look in that folder first, so loading
 * lelink beforehand lets the other libraries be found beside it. getUsbServerPath and
 * getTranscoderPath return a path instead of loading.
 */
package com.hpplay.sdk.sink.loader;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.service.LelinkSoLoader;
import com.hpplay.sdk.sink.upgrade.IjkUpgrade;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NativeLibLoader {
    private static String logTag = "LibLoader";
    private static final String systemAppDir = "/system/app";
    private static final String systemEtcDir = "/system/etc";
    private static final String systemLibDir = "/system/lib";
    private static final String dataAppLibDir = "/data/app-lib";
    private static final String productLibDir = "/product/lib";
    private static final String privateAppDir = "/system/private-app";
    /**
     * Resolved once, when the class is initialised, from ContextPath's named locations.
     */
    private static final String libDir = ContextPath.getPath("lib");
    private static final String dataFileDir = ContextPath.getPath("data_file");
    private static final String dataCommonDir = ContextPath.getPath("data_common");
    /**
     * Folder of the last lelink library passed to loadSo with a non-empty path; null until that
     * happens.
     */
    private static String defaultPath = null;

    public interface LoadCallback {
        void load(boolean exist);
    }

    /**
     * List order sets priority: caller's path, the app's nativeLibraryDir, data_file, lib, and the
     * app_path lib folder for the ABI. Then come several system, product and data locations, the
     * folder beside the installed APK, and data_common last. mapLibName must already be a full
     * file name such as libfoo.so. Only the lib entry is skipped when already present, so other
     * entries may repeat.
     */
    private static List<String> buildSearchPaths(String customPath, Context context, String mapLibName) {
        String packageName = context.getPackageName();
        List<String> paths = new ArrayList<String>();
        paths.clear();
        if (customPath != null) {
            paths.add(customPath);
        }

        try {
            // Wrapped in try so a failure here drops only this one candidate, not the whole list.
            String nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
            SinkLog.i(logTag, "getValidPath nativeLibraryDir:" + nativeLibraryDir);
            if (nativeLibraryDir != null) {
                paths.add(ContextPath.jointPath(nativeLibraryDir, mapLibName));
            }
        } catch (Exception e) {
            SinkLog.w(logTag, "get nativeLibraryDir " + e);
        }

        paths.add(ContextPath.jointPath(dataFileDir, mapLibName));
        if (!paths.contains(ContextPath.jointPath(libDir, mapLibName))) {
            paths.add(ContextPath.jointPath(libDir, mapLibName));
        }
        if (LelinkSoLoader.getAbiType() == 1) {
            paths.add(
                    ContextPath.jointPath(ContextPath.getPath("app_path"),
                            "lib", "arm64", mapLibName));
        } else {
            paths.add(
                    ContextPath.jointPath(ContextPath.getPath("app_path"),
                            "lib", "arm", mapLibName));
        }
        paths.add(
                ContextPath.jointPath(systemAppDir, packageName, "lib",
                        "arm", mapLibName));
        paths.add(ContextPath.jointPath(systemLibDir, packageName, mapLibName));
        paths.add(ContextPath.jointPath(systemEtcDir, mapLibName));
        paths.add(ContextPath.jointPath(systemLibDir, mapLibName));
        paths.add(ContextPath.jointPath(dataAppLibDir, packageName, mapLibName));
        paths.add(ContextPath.jointPath(productLibDir, mapLibName));
        paths.add(
                ContextPath.jointPath(privateAppDir, packageName, "lib",
                        "arm", mapLibName));
        try {
            String sourceDir = context.getApplicationContext().getPackageResourcePath();
            // Strips the APK file name to get its folder. For /data/app/pkg/base.apk with ABI type
            // 1 this adds /data/app/pkg/lib/arm64/libfoo.so. A path without '/' makes substring
            // throw, and the catch below skips the entry.
            String newSourceDir = sourceDir.substring(0, sourceDir.lastIndexOf("/"));
            if (LelinkSoLoader.getAbiType() == 1) {
                paths.add(ContextPath.jointPath(newSourceDir, "lib", "arm64", mapLibName));
            } else {
                paths.add(ContextPath.jointPath(newSourceDir, "lib", "arm", mapLibName));
            }
        } catch (Exception e) {
            SinkLog.w(logTag, e);
        }

        paths.add(ContextPath.jointPath(dataCommonDir, mapLibName));
        return paths;
    }

    // last check: compare so file md5
    private static String findValidPath(Context context, String para, String name) {

        // Returns the first candidate that exists and passes the MD5 check, or null; a file that
        // fails the check does not stop the search of later paths.
        List<String> searchPaths = buildSearchPaths(para, context, System.mapLibraryName(name));
        String revPath = null;
        for (String path : searchPaths) {
            SinkLog.i(logTag, "getValidPath check path:" + path);
            File soFile = new File(path);
            if (!soFile.exists()) {
                continue;
            }

            if (!LelinkSoLoader.isSoMatchingMd5(path, System.mapLibraryName(name))) {
                continue;
            }
            revPath = path;
            break;
        }
        SinkLog.i(logTag, "getValidPath soPath:" + revPath);

        return revPath;
    }

    /**
     * A path that passes the checks but fails to link returns false without trying other
     * candidates; loadSo then falls back to extraction.
     */
    private static boolean loadFromPaths(String path, Context context, String libName) {
        String validPath = findValidPath(context, path, libName);
        if (TextUtils.isEmpty(validPath)) {
            return false;
        }

        try {
            System.load(validPath);
            return true;
        } catch (UnsatisfiedLinkError error) {
            SinkLog.w(logTag, error);
        }
        return false;
    }

    /**
     * Extracts afresh on every call, replacing any earlier file, and loads it only if its MD5
     * matches.
     */
    private static boolean loadFromDataCommon(String libName) {
        // unzip from apk
        String apkLibPath = ApkLibExtractor.extractLibrary(dataCommonDir, libName);
        if (TextUtils.isEmpty(apkLibPath)) {
            return false;
        }

        // ensure MD5
        if (!LelinkSoLoader.isSoMatchingMd5(apkLibPath, System.mapLibraryName(libName))) {
            return false;
        }

        // load from data common dir
        try {
            System.load(apkLibPath);
            return true;
        } catch (UnsatisfiedLinkError error) {
            SinkLog.w(logTag, error);
        }
        return false;
    }

    /**
     * soPath may be null or empty, in which case only the built-in candidates are searched.
     * Returns true as soon as either the search or the APK extraction loads the library.
     */
    public static boolean loadSo(String soPath, Context context, String libName) {
        // 记录 lelink 库所在目录，供其它库优先查找
        if (!TextUtils.isEmpty(soPath) && "lelink".equals(libName)) {
            File tempFile = new File(soPath);
            defaultPath = tempFile.getParent();
            SinkLog.i(logTag, "loadSo mDefaultPath:" + defaultPath);
        }

        boolean loaded = loadFromPaths(soPath, context, libName);
        if (loaded) {
            SinkLog.i(logTag, "loadSo " + libName + " " + true);
            return true;
        }

        loaded = loadFromDataCommon(libName);
        SinkLog.i(logTag, "loadSo " + libName + " " + loaded);
        if (loaded) {
            return true;
        }
        return false;
    }

    public static boolean loadIjkSo(Context context, String id) {
        boolean loaded = false;

        // ijk update path
        String updatePath = ContextPath.jointPath(IjkUpgrade.ijkDir, System.mapLibraryName(id));

        boolean updateSoExist = new File(updatePath).exists();
        // The copy in ijkDir is tried only when it exists and isLegacyVersion() is true. If
        // linking it fails, the normal loadSo search still runs.
        boolean update = updateSoExist && IjkUpgrade.isLegacyVersion();
        if (update) {
            SinkLog.i(logTag, "loadIJKSo updatePath:" + updatePath);
            try {
                System.load(updatePath);
                return true;
            } catch (UnsatisfiedLinkError error) {
                SinkLog.w(logTag, error);
            }
        }

        String defaultIjkSoPath = null;
        // With defaultPath /data/x and id foo this becomes /data/x/libfoo.so, loadSo's first
        // candidate; without defaultPath only the built-in list is used.
        if (!TextUtils.isEmpty(defaultPath)) {
            defaultIjkSoPath = ContextPath.jointPath(defaultPath, System.mapLibraryName(id));
        }

        loaded = loadSo(defaultIjkSoPath, context, id);
        if (loaded) {
            return true;
        }

        return false;
    }

    // verify if .so is ready
    public static boolean isFfmpegExists(Context context) {
        // Returns false at once when needUpgrade() is true, whatever files are present.
        boolean legacyVersion = IjkUpgrade.needUpgrade();
        if (legacyVersion) {
            return false;
        }

        // 检查liblbffmpeg.so文件是否存在
        String ffmpegPath = null;
        if (!TextUtils.isEmpty(defaultPath)) {
            ffmpegPath = ContextPath.jointPath(defaultPath, "liblbffmpeg.so");
            SinkLog.i(logTag, "isFfmpegExists ffmpegPath:" + ffmpegPath);
        }

        // A file beside the lelink library counts as present without an MD5 check.
        if (ffmpegPath != null) {
            File ffmpegFile = new File(ffmpegPath);
            if (ffmpegFile.exists()) {
                return true;
            }
        }

        // 检查所有可能的路径中是否存在liblbffmpeg.so文件
        File ffmpegFile = null;
        String corePath = null;
        // The name is passed already mapped, since buildSearchPaths expects a full file name; the
        // ijkDir copy is the first candidate.
        List<String> paths = buildSearchPaths(ContextPath.jointPath(IjkUpgrade.ijkDir, "liblbffmpeg.so"),
                context, "liblbffmpeg.so");
        // Only the first existing file is kept; if its MD5 check fails the method returns false
        // without looking at later paths.
        for (String path : paths) {
            ffmpegFile = new File(path);
            if (ffmpegFile.exists()) {
                corePath = path;
                break;
            }
        }
        if (corePath != null && LelinkSoLoader.isSoMatchingMd5(corePath, "liblbffmpeg.so")) {
            return true;
        }

        return false;
    }

    /**
     * Same lookup order as loadSo, but returns the path instead of loading it. It tries
     * defaultPath first, then the built-in candidates. Last comes a fresh extraction into
     * data_common, which must pass the MD5 check.
     */
    private static String findLibPath(Context context, String id) {
        String defaultCorePath = null;
        if (!TextUtils.isEmpty(defaultPath)) {
            defaultCorePath = ContextPath.jointPath(defaultPath, System.mapLibraryName(id));
        }

        String path = findValidPath(context, defaultCorePath, id);
        if (!TextUtils.isEmpty(path)) {
            return path;
        }

        // unzip from apk
        String commonPath = ApkLibExtractor.extractLibrary(dataCommonDir, id);
        if (!LelinkSoLoader.isSoMatchingMd5(commonPath, System.mapLibraryName(id))) {
            return null;
        }

        return commonPath;
    }

    public static String getUsbServerPath(Context context) {
        return findLibPath(context, "usbserver");
    }

    public static String getTranscoderPath(Context context) {
        return findLibPath(context, "sfftranscoder");
    }

    public interface ResultCallback {
        void result(boolean success);
    }
}
