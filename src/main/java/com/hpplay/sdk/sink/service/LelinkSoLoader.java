/*
 * Loads the native lelink library once per process and records which BU version it came from.
 * loadSo first tries a path from BusinessConfig. Otherwise it resolves a file through
 * resolveSoPath and hands it to NativeLibLoader, and if that fails it falls back to
 * System.loadLibrary. The static soLoaded flag makes later calls return at once, and it is set
 * only after one of these loads succeeds. isSoMatchingMd5 and getAbiType let callers check a
 * downloaded library against a built-in MD5 chosen by its file name.
 */
package com.hpplay.sdk.sink.service;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.sdk.sink.cloud.BusinessConfig;
import com.hpplay.sdk.sink.loader.NativeLibLoader;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.AppIdHelper;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;

import java.io.File;
import java.util.HashMap;

public class LelinkSoLoader {
    private static final String LOG_TAG = "LelinkLoader";

    /**
     * Stays false after every failed path, so a later loadSo call can try again.
     */
    public static boolean soLoaded = false;

    /**
     * Fallback that resolveSoPath returns whenever the updated library under the data directory is
     * missing or fails its checks.
     */
    private static final String DEFAULT_SO_PATH = ContextPath.jointPath(ContextPath.getPath("lib"), "liblelink.so");

    public final static int ABI_32 = 0;
    public final static int ABI_64 = 1;

    /**
     * Combines the session's so type with isSupportArm64 to choose between ABI_32 and ABI_64; a
     * session so type of 0 always gives ABI_32.
     */
    public static int getAbiType() {
        int type = Session.getInstance().getSoType();
        boolean supportArm64 = isSupportArm64();
        SinkLog.i(LOG_TAG, "getAbiType type:" + type + ", lelink64:" + "" + ",isSupportArm64:" + supportArm64);
        if (type != 0) {
            if (!TextUtils.isEmpty("") && supportArm64) {
                return ABI_64;
            }
        }
        return ABI_32;
    }

    /**
     * 判断当前设备是否支持arm64
     *
     * @return true：支持  false：不支持
     */
    public static boolean isSupportArm64() {
        // SUPPORTED_64_BIT_ABIS exists only from API 21, so older devices are reported as not
        // arm64 before the field is read.
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        }
        String[] supported64BitAbis = Build.SUPPORTED_64_BIT_ABIS;
        // The match ignores case and skips empty entries; other 64-bit ABIs such as x86_64 do not
        // count.
        for (String abi : supported64BitAbis) {
            if (!TextUtils.isEmpty(abi) && abi.equalsIgnoreCase("arm64-v8a")) {
                return true;
            }
        }
        return false;
    }

    // The 64-bit check compares against an empty target MD5
    private static boolean checkMd5For64Bit(final String newSoPath, final String soName) {
        String sdMd5 = "";
        String md5 = "";
        String newSoMd5 = BPIFileUtil.getMd5ByFile(newSoPath);
        if ("liblelink.so".equals(soName)) {
            sdMd5 = "f80b210f55f1f9310abcf2c0df53873c";
        } else if ("liblbffmpeg.so".equals(soName)) {
            sdMd5 = "bdabe5c869b425c45efc8df60dd9a2d0";
        } else if ("liblbsdl.so".equals(soName)) {
            sdMd5 = "11de101ccd52cdd4e54833c48dbcf525";
        } else if ("liblbplayer.so".equals(soName)) {
            sdMd5 = "f2c51c6db27f34827e34ba0f04cd91fb";
        } else if ("libusbserver.so".equals(soName)) {
            sdMd5 = "";
        } else if ("libsfftranscoder.so".equals(soName)) {
            sdMd5 = "f2f65ea234358b3a732a4f73bbb16198";
        }
        SinkLog.w(LOG_TAG, "is64SoMatchingMd5, " + soName + " targetMd5: " + md5 + ", newSoMd5:" + newSoMd5);
        if (TextUtils.isEmpty(newSoMd5)) {
            return false;
        } else if (newSoMd5.equalsIgnoreCase(md5)) {
            return true;
        }
        return false;
    }

    /**
     * Hashes the file at newSoPath and compares it, ignoring case, with the expected MD5 for
     * soName; an empty hash from getMd5ByFile always gives false.
     */
    public static boolean isSoMatchingMd5(final String newSoPath, final String soName) {
        //64位
        if (getAbiType() == ABI_64) {
            return checkMd5For64Bit(newSoPath, soName);
        }
        String newSoMd5 = BPIFileUtil.getMd5ByFile(newSoPath);
        String targetMd5 = "";
        if ("liblelink.so".equals(soName)) {
            targetMd5 = "f80b210f55f1f9310abcf2c0df53873c";
        } else if ("liblbffmpeg.so".equals(soName)) {
            targetMd5 = "bdabe5c869b425c45efc8df60dd9a2d0";
        } else if ("liblbsdl.so".equals(soName)) {
            targetMd5 = "11de101ccd52cdd4e54833c48dbcf525";
        } else if ("liblbplayer.so".equals(soName)) {
            targetMd5 = "f2c51c6db27f34827e34ba0f04cd91fb";
        } else if ("libusbserver.so".equals(soName)) {
            targetMd5 = "";
        } else if ("libsfftranscoder.so".equals(soName)) {
            targetMd5 = "f2f65ea234358b3a732a4f73bbb16198";
        }
        SinkLog.w(LOG_TAG, "isSoMatchingMd5, " + soName + " targetMd5:" + targetMd5 + ", newSoMd5:" + newSoMd5);
        if (TextUtils.isEmpty(newSoMd5)) {
            return false;
        } else if (newSoMd5.equalsIgnoreCase(targetMd5)) {
            return true;
        }
        return false;
    }

    /**
     * Load liblelink.so once
     *
     * @param pathInApkLib so directory used when pathOut is null
     */
    public static void loadSo(String pathInApkLib, String pathOut, Context context) {
        // Returns at once after any earlier successful load.
        if (soLoaded) {
            return;
        }

        // With a null pathOut, the APK lib directory is used both for the so lookup and for
        // config.dat in resolveSoPath.
        if (pathOut == null) {
            pathOut = pathInApkLib;
        }

        // Resolved even when BusinessConfig supplies the library, because this path also decides
        // Session.sBUVersion below.
        String loadFile = resolveSoPath(pathOut);
        SinkLog.i(LOG_TAG, "loadSo BU_VERSION_CODE:" + AppIdHelper.getBuVersionCode() + ", PackageName:" + context.getPackageName() + ",loadFile " + loadFile);
        if (BusinessConfig.getInstance().isLelinkSoConfigValid()) {
            try {
                SinkLog.w(LOG_TAG, "load BusinessConfig lelink so");
                System.load(BusinessConfig.getInstance().getLelinkSoPath());
            } catch (Error e) {
                SinkLog.w(LOG_TAG, e);
                soLoaded = false;
                BusinessConfig.getInstance().deleteLelinkSo();
                loadSo(pathInApkLib, pathOut, context);
                return;
            }
        } else if (!NativeLibLoader.loadSo(loadFile, context, "lelink")) {
            SinkLog.i(LOG_TAG, "loadSo load lelink so failed, try load system library");
            try {
                System.loadLibrary("lelink");
                SinkLog.i(LOG_TAG, "System.loadLibrary liblelink.so success");
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, e);
                soLoaded = false;
                return;
            } catch (Error e) {
                SinkLog.w(LOG_TAG, e);
                soLoaded = false;
                return;
            }
        }
        soLoaded = true;
        // With no resolved path, the BU version comes from AppIdHelper.
        if (TextUtils.isEmpty(loadFile)) {
            Session.sBUVersion = AppIdHelper.getBuVersionCode();
        } else {
            // The version is the name of the directory that holds the so, so .../1234/liblelink.so
            // gives 1234. A non-numeric directory name makes parseInt throw, and the version falls
            // back to AppIdHelper's code.
            String dirName = new File(loadFile).getParentFile().getName();
            try {
                Session.sBUVersion = Integer.parseInt(dirName);
            } catch (Exception e) {
                SinkLog.i(LOG_TAG, "load so from assets " + e);
                Session.sBUVersion = AppIdHelper.getBuVersionCode();
            }
        }
    }

    /**
     * Chooses the liblelink.so to load, in this order: the copy in configPathOut; then the
     * versioned copy under the data update root, if its MD5 matches the liblelink.so entry of
     * configPathOut/config.dat; else DEFAULT_SO_PATH. An empty configPathOut returns null.
     */
    private static String resolveSoPath(final String configPathOut) {
        if (TextUtils.isEmpty(configPathOut)) {
            return null;
        }

        // Prefer the so in configPathOut; otherwise use the updated so in the data directory
        // when its MD5 matches config.dat, else fall back to the default path
        String externalSoFile = ContextPath.jointPath(configPathOut, "liblelink.so");
        // A file placed directly in configPathOut is returned without any MD5 check.
        File file = new File(externalSoFile);
        if (file.exists()) {
            SinkLog.i(LOG_TAG, "so exist");
            return externalSoFile;
        }

        // The path is the data update root, then the current BU version code, then liblelink.so,
        // so only a copy for the current version is considered.
        final String internalSoFile = ContextPath.jointPath(
                BPIFileUtil.UPDATE_API_HOME_PATH_IN_DATA, AppIdHelper.getBuVersionCode(), "liblelink.so");
        File file2 = new File(internalSoFile);
        if (file2.exists()) {
            String configFilePath = ContextPath.jointPath(configPathOut, "config.dat");
            HashMap<String, String> config = BPIFileUtil.readConfig(configFilePath);
            // A missing or empty config means the updated copy cannot be verified, so
            // DEFAULT_SO_PATH is returned instead.
            if (config != null && config.size() != 0) {
                String md5 = BPIFileUtil.getMd5ByFile(internalSoFile);
                if (!TextUtils.isEmpty(md5)) {
                    String configMd5 = config.get("liblelink.so");
                    // Both hashes are lowercased before the comparison, so letter case in
                    // config.dat does not matter; a missing entry counts as a mismatch.
                    if (configMd5 != null && TextUtils.equals(md5.toLowerCase(), configMd5.toLowerCase())) {
                        int version = AppIdHelper.getBuVersionCode();
                        String localSoPath = ContextPath.jointPath(
                                BPIFileUtil.UPDATE_API_HOME_PATH_IN_DATA, version);
                        // The version directory is passed to copyDirectory before any path is
                        // returned.
                        BPIFileUtil.copyDirectory(localSoPath);
                        // When the internal path contains the sdcard update root, the returned
                        // path drops the version directory and names the file directly under the
                        // data root.
                        if (internalSoFile.contains(BPIFileUtil.UPDATE_API_HOME_PATH_IN_SDCARD)) {
                            return ContextPath.jointPath(BPIFileUtil.UPDATE_API_HOME_PATH_IN_DATA,
                                    new File(internalSoFile).getName());
                        }
                        return internalSoFile;
                    } else {
                        SinkLog.w(LOG_TAG, "error, wrong MD5");
                        return DEFAULT_SO_PATH;
                    }
                } else {
                    SinkLog.w(LOG_TAG, "error, wrong MD5");
                    return DEFAULT_SO_PATH;
                }
            } else {
                SinkLog.w(LOG_TAG, "error, no config file found");
                return DEFAULT_SO_PATH;
            }
        } else {
            SinkLog.i(LOG_TAG, "no external so file found");
            return DEFAULT_SO_PATH;
        }
    }

}
