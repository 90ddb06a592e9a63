/*
 * Finds and loads native libraries. It builds a ranked list of candidate file paths, takes the
 * first file that exists and passes LelinkSoLoader.checkSoMd5, and hands it to System.load. When
 * the list yields nothing, loadSo falls back to the data_common folder through NativeLibLoader2.
 * The static defaultPath is shared state: loadSo sets it from the lelink library's parent folder,
 * and loadIjkSo, isFfmpegAvailable and findLibPath read it, so they only use that folder after
 * lelink has gone through loadSo.
 */
package com.hpplay.sdk.sink.loader;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.hpplay.sdk.sink.service.LelinkSoLoader;
import com.hpplay.sdk.sink.upgrade.IjkUpgrade;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NativeLibLoader {
    private static String TAG = "LibLoader";

    private static final String libDir = ContextPath.getPath("lib");
    private static final String dataFileDir = ContextPath.getPath("data_file");
    private static final String dataCommonDir = ContextPath.getPath("data_common");
    private static final String dataAppLibDir = "/data/app-lib";
    private static final String productLibDir = "/product/lib";
    private static final String systemLibDir = "/system/lib";
    private static final String systemEtcDir = "/system/etc";
    private static final String systemAppDir = "/system/app";
    private static final String systemPrivateAppDir = "/system/private-app";

    //so库的第一优先路径，和外部设置有关
    private static String defaultPath = null;

    /**
     * 按优先级生成so的候选路径
     *
     * @param defaultPath
     * @param context
     * @param soName
     * @return 候选路径列表
     */
    private static List<String> buildCandidatePaths(@Nullable String defaultPath, Context context, String soName) {
        // List order is the search priority. The caller's path comes first, then nativeLibraryDir,
        // the private data and lib folders, the app-relative arm or arm64 folder, the system and
        // product folders, the folder derived from the package resource path, and data_common
        // last. Only the lib-folder entry is de-duplicated, so the same file can be checked twice.
        String packageName = context.getPackageName();
        List<String> paths = new ArrayList<String>();
        paths.clear();
        if (defaultPath != null) {
            paths.add(defaultPath);
        }
        try {
            String nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
            SinkLog.i(TAG, "getValidPath nativeLibraryDir:" + nativeLibraryDir);
            if (nativeLibraryDir != null) {
                paths.add(ContextPath.jointPath(nativeLibraryDir, soName));
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "get nativeLibraryDir " + e);
        }
        paths.add(ContextPath.jointPath(dataFileDir, soName));
        // Skipped when an earlier entry, such as nativeLibraryDir, already resolves to the same
        // file.
        if (!paths.contains(ContextPath.jointPath(libDir, soName))) {
            paths.add(ContextPath.jointPath(libDir, soName));
        }
        // Only a use64BitSo() value of 1 selects arm64; any other value selects arm. The
        // /system/app and /system/private-app entries below always use arm.
        if (LelinkSoLoader.use64BitSo() == 1) {
            paths.add(ContextPath.jointPath(ContextPath.getPath("app_path"), "lib", "arm64", soName));
        } else {
            paths.add(ContextPath.jointPath(ContextPath.getPath("app_path"), "lib", "arm", soName));
        }
        paths.add(ContextPath.jointPath(systemAppDir, packageName, "lib", "arm", soName));
        paths.add(ContextPath.jointPath(systemLibDir, packageName, soName));
        paths.add(ContextPath.jointPath(systemEtcDir, soName));
        paths.add(ContextPath.jointPath(systemLibDir, soName));
        paths.add(ContextPath.jointPath(dataAppLibDir, packageName, soName));
        paths.add(ContextPath.jointPath(productLibDir, soName));
        paths.add(ContextPath.jointPath(systemPrivateAppDir, packageName, "lib", "arm", soName));
        try {
            String packageResourcePath = context.getApplicationContext().getPackageResourcePath();
            //最后一个是/的前面一段
            String libPath = packageResourcePath.substring(0, packageResourcePath.lastIndexOf("/"));
            if (LelinkSoLoader.use64BitSo() == 1) {
                paths.add(ContextPath.jointPath(libPath, "lib", "arm64", soName));
            } else {
                paths.add(ContextPath.jointPath(libPath, "lib", "arm", soName));
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        paths.add(ContextPath.jointPath(dataCommonDir, soName));
        return paths;
    }

    /**
     * 验证so路径是否有效
     *
     * @param defaultPath
     * @param context
     * @param libName
     * @return 有效路径
     */
    private static String findValidSoPath(@Nullable String defaultPath, Context context, String libName) {
        // On Android, "lelink" maps to "liblelink.so". That file name is appended to every
        // directory and is also passed to checkSoMd5.
        String soName = System.mapLibraryName(libName);
        String path;
        List<String> paths = buildCandidatePaths(defaultPath, context, soName);
        String soPath = null;
        for (int i = 0; i < paths.size(); i++) {
            path = paths.get(i);
            SinkLog.i(TAG, "getValidPath check path:" + path);
            // A file that exists but fails the MD5 check is passed over. Null is returned when no
            // candidate passes.
            if (new File(path).exists() && LelinkSoLoader.checkSoMd5(path, soName)) {
                soPath = path;
                break;
            }
        }
        SinkLog.i(TAG, "getValidPath soPath:" + soPath);
        return soPath;
    }

    //尝试从所有设置路径载入lib
    private static boolean loadFromPath(@Nullable String defaultPath, Context context, String libName) {
        boolean result = false;
        // Returns true only when a verified path was found and System.load succeeded. Only
        // UnsatisfiedLinkError is caught, so any other error propagates to the caller.
        String soPath = findValidSoPath(defaultPath, context, libName);
        if (!TextUtils.isEmpty(soPath)) {
            try {
                System.load(soPath);
                result = true;
            } catch (UnsatisfiedLinkError e) {
                SinkLog.w(TAG, e);
            }
        }
        return result;
    }

    //尝试从data_common目录载入
    private static boolean loadFromCommonDir(String libName) {
        boolean result = false;
        // Instead of scanning the candidate list, this asks NativeLibLoader2 for the file inside
        // data_common, then applies the same MD5 check before loading.
        String libPath = NativeLibLoader2.getLibraryPath(dataCommonDir, libName);
        if (!TextUtils.isEmpty(libPath) && LelinkSoLoader.checkSoMd5(libPath, System.mapLibraryName(libName))) {
            try {
                System.load(libPath);
                result = true;
            } catch (UnsatisfiedLinkError e) {
                SinkLog.w(TAG, e);
            }
        }
        return result;
    }

    //载入所有设置的路径
    public static boolean loadSo(@Nullable String soPath, Context context, String libName) {
        boolean result = true;
        File f = null;
        // Only a non-empty path for "lelink" updates defaultPath; for example,
        // "/sdcard/x/liblelink.so" sets it to "/sdcard/x". Other libraries leave the field
        // unchanged.
        if (!TextUtils.isEmpty(soPath) && "lelink".equals(libName)) {
            f = new File(soPath);
            //第一路径
            defaultPath = f.getParent();
            SinkLog.i(TAG, "loadSo mDefaultPath:" + defaultPath);
        }
        // soPath itself heads the candidate list, not defaultPath. The data_common fallback runs
        // only when the whole list fails, and the result stays true if either attempt loads.
        if (!loadFromPath(soPath, context, libName) && !loadFromCommonDir(libName)) {
            result = false;
        }
        SinkLog.i(TAG, "loadSo " + libName + " " + result);
        return result;
    }

    //尝试载入ijk及相关so
    public static boolean loadIjkSo(Context context, String libName) {
        // An upgraded copy in IjkUpgrade.UPDATE_DIR_PATH is used first, but only when it exists,
        // IjkUpgrade reports support, and its MD5 matches.
        String updatePath = ContextPath.jointPath(IjkUpgrade.UPDATE_DIR_PATH, System.mapLibraryName(libName));
        boolean result = false;
        if (new File(updatePath).exists() && IjkUpgrade.isIjkSupported()
                && LelinkSoLoader.checkSoMd5(updatePath, System.mapLibraryName(libName))) {
            SinkLog.i(TAG, "loadIJKSo updatePath:" + updatePath);
            try {
                System.load(updatePath);
                result = true;
            } catch (UnsatisfiedLinkError e) {
                SinkLog.w(TAG, e);
            }
        }
        if (!result) {
            String path = null;
            // With defaultPath empty, loadSo gets null, so its search starts at nativeLibraryDir.
            if (!TextUtils.isEmpty(defaultPath)) {
                path = ContextPath.jointPath(defaultPath, System.mapLibraryName(libName));
            }
            return loadSo(path, context, libName);
        }
        return result;
    }

    public static boolean isFfmpegAvailable(Context context) {
        // Returns false at once when IjkUpgrade reports libraries missing. A liblbffmpeg.so inside
        // defaultPath counts as available on existence alone, with no MD5 check.
        if (!IjkUpgrade.isLibMissing()) {
            if (!TextUtils.isEmpty(defaultPath)) {
                String ffmpegPath = ContextPath.jointPath(defaultPath, "liblbffmpeg.so");
                SinkLog.i(TAG, "isFfmpegExists ffmpegPath:" + ffmpegPath);
                if (ffmpegPath != null && new File(ffmpegPath).exists()) {
                    return true;
                }
            }
            String path = ContextPath.jointPath(IjkUpgrade.UPDATE_DIR_PATH, "liblbffmpeg.so");
            //只校验第一个存在的路径
            String existingPath = null;
            // The upgrade-folder file heads the list. Only the first existing candidate is
            // MD5-checked, so if that copy fails, the result is false even when a later copy would
            // pass.
            for (String candidate : buildCandidatePaths(path, context, "liblbffmpeg.so")) {
                if (new File(candidate).exists()) {
                    existingPath = candidate;
                    break;
                }
            }
            return existingPath != null && LelinkSoLoader.checkSoMd5(existingPath, "liblbffmpeg.so");
        }
        return false;
    }

    //尝试找到路径
    private static String findLibPath(Context context, String libName) {
        // Returns a path without loading it. The first choice is the candidate search headed by
        // the file in defaultPath; otherwise the data_common file from NativeLibLoader2 is used if
        // its MD5 check passes; null is returned when both fail.
        String result = null;
        //优先查默认路径
        String defPath = null;
        if (!TextUtils.isEmpty(defaultPath)) {
            defPath = ContextPath.jointPath(defaultPath, System.mapLibraryName(libName));
        }
        String defPathSoFile = findValidSoPath(defPath, context, libName);
        if (!TextUtils.isEmpty(defPathSoFile)) {
            result = defPathSoFile;
        } else {
            //次优先查data_common路径
            String dataCommonSoFile = NativeLibLoader2.getLibraryPath(dataCommonDir, libName);
            if (LelinkSoLoader.checkSoMd5(dataCommonSoFile, System.mapLibraryName(libName))) {
                result = dataCommonSoFile;
            }
        }
        return result;
    }

    public static String findUsbServerPath(Context context) {
        return findLibPath(context, "usbserver");
    }

    public static String findSfTranscoderPath(Context context) {
        return findLibPath(context, "sfftranscoder");
    }
}
