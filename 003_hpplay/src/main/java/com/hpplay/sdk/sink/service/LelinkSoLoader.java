/*
 * Loads the native lelink library once per process and records the loaded build version in
 * Session.sBUVersion. The library comes from a cloud-provided path, from a file resolved from an
 * update or asset directory, or from the system library path. resolveSoFilePath picks the file:
 * first the caller's directory, then an update directory in app data checked against an MD5 list,
 * then the bundled lib path. checkSoMd5 and its 64-bit variant compare a file's digest with a
 * fixed per-library digest, and use64BitSo chooses which variant runs. The static soLoaded flag
 * turns later loadSo calls into no-ops once a load succeeds.
 */
package com.hpplay.sdk.sink.service;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.hpplay.sdk.sink.cloud.BusinessConfigManager;
import com.hpplay.sdk.sink.loader.NativeLibLoader;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;

import java.io.File;
import java.util.HashMap;

public class LelinkSoLoader {
    private static final String TAG = "LelinkLoader";
    /**
     * Fallback path inside the app's lib directory, used whenever no verified external library is
     * found.
     */
    private static final String LELINK_SO_PATH = ContextPath.jointPath(ContextPath.getPath("lib"), "liblelink.so");
    public static final int ABI_TYPE_32 = 0;
    public static final int ABI_TYPE_64 = 1;
    /**
     * Set to true only after a load succeeds; every failing path leaves it false, so a later call
     * can try again.
     */
    public static boolean soLoaded = false;

    /**
     * Returns ABI_TYPE_64 only when three things hold: the session's so type is not ABI_TYPE_32,
     * cpuAbi is non-empty, and the device lists arm64-v8a. If any one check fails, the result is
     * ABI_TYPE_32.
     */
    public static int use64BitSo() {
        int abiType = Session.getInstance().getSoType();
        String cpuAbi = "";
        SinkLog.i(TAG, "getAbiType type:" + abiType + ", lelink64:" + cpuAbi + ",isSupportArm64:" + isSupportArm64());
        return abiType == ABI_TYPE_32 || TextUtils.isEmpty(cpuAbi) || !isSupportArm64() ? ABI_TYPE_32 : ABI_TYPE_64;
    }


    /**
     * SUPPORTED_64_BIT_ABIS exists only from API 21, so on older releases the device is reported
     * as not supporting arm64.
     */
    public static boolean isSupportArm64() {
        boolean isSupport = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (String abi : Build.SUPPORTED_64_BIT_ABIS) {
                if (!TextUtils.isEmpty(abi) && abi.equalsIgnoreCase("arm64-v8a")) {
                    isSupport = true;
                    break;
                }
            }
        }
        return isSupport;
    }

    /**
     * The digest comparison ignores case. An empty file digest always counts as a mismatch.
     */
    private static boolean check64SoMd5(String filePath, String fileName) {
        String filemd5 = BPIFileUtil.getMd5ByFile(filePath);
        // no 64-bit target MD5 is set for any library, so the target stays empty
        String cpuAbi = "";
        if ("liblelink.so".equals(fileName)) {
        } else if ("liblbffmpeg.so".equals(fileName)) {
        } else if ("liblbsdl.so".equals(fileName)) {
        } else if ("liblbplayer.so".equals(fileName)) {
        } else if ("libusbserver.so".equals(fileName)) {
        } else if ("libsfftranscoder.so".equals(fileName)) {
        }
        SinkLog.w(TAG, "is64SoMatchingMd5 ," + fileName + " targetMd5: " + cpuAbi + ", newSoMd5:" + filemd5);
        return !TextUtils.isEmpty(filemd5) && filemd5.equalsIgnoreCase(cpuAbi);
    }

    /**
     * Picks the expected digest by library name for the ABI that use64BitSo selects. Returns
     * whether the file's digest equals it, ignoring case. A file name outside the listed libraries
     * gets no target digest.
     */
    public static boolean checkSoMd5(String filePath, String fileName) {
        boolean isRightValue = false;
        if (use64BitSo() == ABI_TYPE_64) {
            isRightValue = check64SoMd5(filePath, fileName);
        } else {
            String filemd5 = BPIFileUtil.getMd5ByFile(filePath);
            String cpuAbi = "";
            if ("liblelink.so".equals(fileName)) {
                cpuAbi = "dfd480418304a0e0a86228c2bf4055fc";
            } else if ("liblbffmpeg.so".equals(fileName)) {
                cpuAbi = "87e0e03c0ae5fc31cfff0b87aa7c9018";
            } else if ("liblbsdl.so".equals(fileName)) {
                cpuAbi = "b5da74b7bd85886c9a46800efac0ad56";
            } else if ("liblbplayer.so".equals(fileName)) {
                cpuAbi = "4dead88c26b99aae88d4701a0c341227";
            } else if ("libusbserver.so".equals(fileName)) {
                cpuAbi = "";
            } else if ("libsfftranscoder.so".equals(fileName)) {
                cpuAbi = "f2f65ea234358b3a732a4f73bbb16198";
            }
            SinkLog.w(TAG, "error," + fileName + " wrong MD5 " + cpuAbi + ", newSoMd5:" + filemd5);
            isRightValue = !TextUtils.isEmpty(filemd5) && filemd5.equalsIgnoreCase(cpuAbi);
        }
        return isRightValue;
    }

    public static void loadSo(@Nullable String assetsPath, String filePath, Context context) {
        if (soLoaded) {
            return;
        }
        // filePath takes precedence over assetsPath whenever it is non-null; an empty filePath is
        // still chosen over assetsPath.
        String soPath = filePath == null ? assetsPath : filePath;
        String loadFile = resolveSoFilePath(soPath);
        SinkLog.i(TAG, "loadSo BU_VERSION_CODE:" + BuildConfigSupport.getBuVersionCode() + ", PackageName:" + context.getPackageName() + ",loadFile " + loadFile);
        // When the cloud business config supplies a library, that file is loaded instead of
        // loadFile. loadFile is still used below to derive the version.
        if (BusinessConfigManager.getInstance().isSolibSupported()) {
            try {
                SinkLog.w(TAG, "load BusinessConfig lelink so");
                System.load(BusinessConfigManager.getInstance().getSolibPath());
            } catch (Error e) {
                SinkLog.w(TAG, e);
                soLoaded = false;
                BusinessConfigManager.getInstance().deleteSolib();
                loadSo(assetsPath, filePath, context);
                return;
            }
        } else {
            // NativeLibLoader is tried first with the resolved file. If it fails,
            // System.loadLibrary searches the app's normal native library directories for
            // liblelink.so.
            if (!NativeLibLoader.loadSo(loadFile, context, "lelink")) {
                SinkLog.i(TAG, "loadSo load lelink so failed, try load system library");
                try {
                    System.loadLibrary("lelink");
                    SinkLog.i(TAG, "System.loadLibrary liblelink.so success");
                } catch (Exception error) {
                    SinkLog.w(TAG, error);
                    soLoaded = false;
                    return;
                } catch (Error e) {
                    SinkLog.w(TAG, e);
                    soLoaded = false;
                    return;
                }
            }
        }
        soLoaded = true;
        if (TextUtils.isEmpty(loadFile)) {
            Session.sBUVersion = BuildConfigSupport.getBuVersionCode();
        } else {
            // The version is the name of the library's parent directory. For example, a file at
            // .../12345/liblelink.so gives sBUVersion 12345. A non-numeric directory name fails
            // parseInt and falls back to the build's BU version code.
            File file = new File(loadFile);
            String version = file.getParentFile().getName();
            try {
                Session.sBUVersion = Integer.parseInt(version);
            } catch (Exception e1) {
                SinkLog.i(TAG, "load so from assets " + e1);
                Session.sBUVersion = BuildConfigSupport.getBuVersionCode();
            }
        }
    }

    /**
     * Returns null for an empty soPath. Otherwise it returns the first match in this order:
     * soPath/liblelink.so if it exists; the copy in the app-data update directory for the current
     * BU version, accepted only when its MD5 matches the liblelink.so entry in soPath/config.dat;
     * LELINK_SO_PATH.
     */
    private static String resolveSoFilePath(String soPath) {
        String finalSoPath = null;
        if (!TextUtils.isEmpty(soPath)) {
            finalSoPath = ContextPath.jointPath(soPath, "liblelink.so");
            File assetFile = new File(finalSoPath);
            if (!assetFile.exists()) {
                finalSoPath = ContextPath.jointPath(BPIFileUtil.UPDATE_API_HOME_PATH_IN_DATA, BuildConfigSupport.getBuVersionCode(), "liblelink.so");
                File apiFile = new File(finalSoPath);
                if (!apiFile.exists()) {
                    SinkLog.i(TAG, "no external so file found");
                    finalSoPath = LELINK_SO_PATH;
                } else {
                    // The expected digests come from config.dat in soPath, not from the update
                    // directory whose file is being checked.
                    HashMap<String, String> md5s = BPIFileUtil.readConfig(ContextPath.jointPath(soPath, "config.dat"));
                    if (md5s == null || md5s.size() == 0) {
                        SinkLog.w(TAG, "error, no config file found");
                        finalSoPath = LELINK_SO_PATH;
                    } else {
                        String apiMd5 = BPIFileUtil.getMd5ByFile(finalSoPath);
                        // Both digests are lower-cased before comparing, so letter case in
                        // config.dat never causes a mismatch. A missing liblelink.so entry counts
                        // as a mismatch.
                        if (!TextUtils.isEmpty(apiMd5) && md5s.get("liblelink.so") != null && TextUtils.equals(apiMd5.toLowerCase(), md5s.get("liblelink.so").toLowerCase())) {
                            BPIFileUtil.copyDirectory(ContextPath.jointPath(BPIFileUtil.UPDATE_API_HOME_PATH_IN_DATA, BuildConfigSupport.getBuVersionCode()));
                            // A path under the sdcard update home is rewritten to the same file
                            // name directly under the data update home, after the versioned
                            // directory has been copied.
                            if (finalSoPath.contains(BPIFileUtil.UPDATE_API_HOME_PATH_IN_SDCARD)) {
                                File file = new File(finalSoPath);
                                finalSoPath = ContextPath.jointPath(BPIFileUtil.UPDATE_API_HOME_PATH_IN_DATA, file.getName());
                            }
                        } else {
                            finalSoPath = LELINK_SO_PATH;
                            SinkLog.w(TAG, "error, wrong MD5");
                        }
                    }
                }
            } else {
                SinkLog.i(TAG, "so exist");
            }
        }
        return finalSoPath;
    }

}
