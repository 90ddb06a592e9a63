/*
 * Loads the native liblelink library at most once per successful attempt and records the sdkType
 * of the build that was chosen. loadSo picks the source. It uses BusinessConfigManager's path when
 * that manager says to skip updates. Otherwise it uses the file chosen by resolveSoPath through
 * FfmpegChecker, and falls back to the system library if that fails. resolveSoPath prefers
 * liblelink.so in the given folder, then an external update copy whose MD5 matches config.dat,
 * then the default lib path. verifySoMd5 separately checks a file against built-in digests per
 * library name.
 */
package com.hpplay.sdk.sink.service;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.hpplay.sdk.sink.cloud.BusinessConfigManager;
import com.hpplay.sdk.sink.loader.FfmpegChecker;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.AppInfo;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;

import java.io.File;
import java.util.HashMap;

public class LelinkLibLoader {

    private static final String TAG = "LelinkLoader";

    /**
     * Set before any load is tried so repeat calls do nothing, and cleared when a load fails so a
     * later call can try again.
     */
    public static boolean sLoaded = false;
    /**
     * Fallback that resolveSoPath returns whenever no better candidate passes its checks.
     */
    private static final String DEFAULT_SO_PATH = ContextPath.jointPath(ContextPath.getPath("lib"), "liblelink.so");

    /**
     * Hashes the file and compares the result, ignoring case, with the digest stored for that
     * library name. An empty hash result always fails and is logged together with the expected
     * digest.
     */
    public static boolean verifySoMd5(String path, String name) {
        boolean success = true;
        String file = path;
        String newSoMd5 = BPIFileUtil.getMd5ByFile(file);
        String md5 = "";
        if ("liblelink.so".equals(name)) {
            md5 = "cb1278ba3e32870b1871285241af5b7e";
        } else if ("liblbffmpeg.so".equals(name)) {
            md5 = "6b02461d773e53fd853bfb53e3104307";
        } else if ("liblbsdl.so".equals(name)) {
            md5 = "ab30fe9aadd8e9129375c588bf262f2b";
        } else if ("liblbplayer.so".equals(name)) {
            md5 = "e328f304d5343e4e5ced7bb989c46916";
        } else if ("libusbserver.so".equals(name)) {
            md5 = "";
        } else if ("libsfftranscoder.so".equals(name)) {
            md5 = "f2f65ea234358b3a732a4f73bbb16198";
        }
        if (TextUtils.isEmpty(newSoMd5) || !newSoMd5.equalsIgnoreCase(md5)) {
            success = false;
            SinkLog.w(TAG, "error," + name + " wrong MD5 " + md5 + ", newSoMd5:" + newSoMd5);
        }
        return success;
    }

    /**
     * txPath is used only when soPath is null. When the BusinessConfig library fails to load,
     * loadSo deletes it, clears sLoaded and calls itself again, so the retry takes whichever
     * branch shouldSkipUpdate then selects.
     */
    public static void loadSo(@Nullable String txPath, String soPath, Context context) {

        if (!sLoaded) {
            sLoaded = true;
            if (soPath == null) {
                soPath = txPath;
            }
            String loadFile = resolveSoPath(soPath);
            SinkLog.i(TAG, "loadSo BU_VERSION_CODE:" + AppInfo.getVersionCode() + ", PackageName:"
                    + context.getPackageName() + ",loadFile " + loadFile);
            if (BusinessConfigManager.getInstance().shouldSkipUpdate()) {
                try {
                    SinkLog.w(TAG, "load BusinessConfig lelink so");
                    System.load(BusinessConfigManager.getInstance().getLiblelinkPath());
                } catch (Error e) {
                    SinkLog.w(TAG, e);
                    sLoaded = false;
                    BusinessConfigManager.getInstance().deleteLiblelink();
                    loadSo(txPath, soPath, context);
                    return;
                }
            } else if (!FfmpegChecker.loadLibrary(loadFile, context, "lelink")) {
                SinkLog.i(TAG, "loadSo load lelink so failed, try load system library");
                try {
                    System.loadLibrary("lelink");
                    SinkLog.i(TAG, "System.loadLibrary liblelink.so success");
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                    sLoaded = false;
                } catch (Error e) {
                    SinkLog.w(TAG, e);
                    sLoaded = false;
                }
            }
            // sdkType is taken from the name of the folder holding the resolved file, e.g.
            // .../12345/liblelink.so gives 12345. An empty path or a non-numeric folder name falls
            // back to the app version code. This runs whichever branch loaded the library, and
            // also when loading failed.
            if (TextUtils.isEmpty(loadFile)) {
                SessionManager.sdkType = AppInfo.getVersionCode();
            } else {
                String loadPath = new File(loadFile).getParentFile().getName();
                try {
                    SessionManager.sdkType = Integer.parseInt(loadPath);  //sdkType取自so所在文件夹的名字
                } catch (Exception e) {
                    SinkLog.i(TAG, "load so from assets " + e);
                    SessionManager.sdkType = AppInfo.getVersionCode();      //文件夹名不是数字时使用默认版本号
                }
            }


        }
    }

    /**
     * Returns null for an empty folder; otherwise the first candidate that exists and passes its
     * checks, in the order below.
     */
    private static String resolveSoPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        final String relativePath = "liblelink.so";
        String targetFile = ContextPath.jointPath(path, relativePath);
        if (new File(targetFile).exists()) {
            SinkLog.i(TAG, "so exist");
            return targetFile;
        } else {
            // The external copy is looked up under the data update folder for the current app
            // version code.
            String externalLelink = ContextPath.jointPath(BPIFileUtil.UPDATE_API_HOME_PATH_IN_DATA,
                    AppInfo.getVersionCode(), relativePath);
            if (!new File(externalLelink).exists()) {
                SinkLog.i(TAG, "no external so file found");
                return DEFAULT_SO_PATH;
            } else {
                // The external file is accepted only when config.dat in the given folder lists a
                // liblelink.so digest equal, ignoring case, to the file's MD5. A missing or empty
                // config, or a mismatch, gives the default path.
                String configFile = ContextPath.jointPath(path, "config.dat");
                HashMap<String, String> map = BPIFileUtil.readConfig(configFile);
                if (map == null || map.size() == 0) {
                    SinkLog.w(TAG, "error, no config file found");
                    return DEFAULT_SO_PATH;
                }
                String md5 = BPIFileUtil.getMd5ByFile(externalLelink);
                if (!TextUtils.isEmpty(md5) && map.get("liblelink.so") != null && TextUtils.equals(md5.toLowerCase(), map.get("liblelink.so").toLowerCase())) {
                    // On a match, the version folder is copied with BPIFileUtil.copyDirectory
                    // before returning. If the external path contains the sdcard update folder,
                    // the returned path is rebuilt under the data update folder from the file
                    // name.
                    BPIFileUtil.copyDirectory(ContextPath.jointPath(BPIFileUtil.UPDATE_API_HOME_PATH_IN_DATA, AppInfo.getVersionCode()));
                    if (externalLelink.contains(BPIFileUtil.UPDATE_API_HOME_PATH_IN_SDCARD)) {
                        return ContextPath.jointPath(BPIFileUtil.UPDATE_API_HOME_PATH_IN_DATA, new File(externalLelink).getName());
                    } else {
                        return externalLelink;
                    }
                } else {
                    SinkLog.w(TAG, "error, wrong MD5");
                    return DEFAULT_SO_PATH;
                }

            }
        }
    }

}
