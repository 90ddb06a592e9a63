package com.hpplay.sdk.sink.upgrade.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's working folders, named by key and laid out once by init:
 * data_hpplay (files/hpplay) holds data_file, data_update and data_common; sdcard_hpplay (the given
 * sdcard folder, else the app's external files folder) holds sdcard_file, sdcard_update, sdcard_img and
 * sdcard_common; cache_hpplay (cache/hpplay) holds cache_data_img and cache_data_av; lib is the app's
 * native library folder and app_path the folder of its installed apk. An unknown key, or any key before
 * init, gives null.
 */
public class ContextPath {
    private static final String TAG = "ContextPath";
    private static final String ROOT_FOLDER = "hpplay";
    private static final Map<String, String> sPaths = new HashMap<>();

    public static void init(Context context) {
        init(context, null);
    }

    public static synchronized void init(Context context, String sdcardDataDir) {
        if (context == null) {
            return;
        }
        String dataHpplay = jointPath(context.getFilesDir().getAbsolutePath(), ROOT_FOLDER);
        sPaths.put("data_hpplay", dataHpplay);
        sPaths.put("data_file", jointPath(dataHpplay, "file"));
        sPaths.put("data_update", jointPath(dataHpplay, "update"));
        sPaths.put("data_common", jointPath(dataHpplay, "common"));

        String sdcardRoot = sdcardDataDir;
        if (TextUtils.isEmpty(sdcardRoot)) {
            File external = context.getExternalFilesDir(null);
            sdcardRoot = (external != null ? external : context.getFilesDir()).getAbsolutePath();
        }
        String sdcardHpplay = jointPath(sdcardRoot, ROOT_FOLDER);
        sPaths.put("sdcard_hpplay", sdcardHpplay);
        sPaths.put("sdcard_file", jointPath(sdcardHpplay, "file"));
        sPaths.put("sdcard_update", jointPath(sdcardHpplay, "update"));
        sPaths.put("sdcard_img", jointPath(sdcardHpplay, "img"));
        sPaths.put("sdcard_common", jointPath(sdcardHpplay, "common"));

        String cacheHpplay = jointPath(context.getCacheDir().getAbsolutePath(), ROOT_FOLDER);
        sPaths.put("cache_hpplay", cacheHpplay);
        sPaths.put("cache_data_img", jointPath(cacheHpplay, "img"));
        sPaths.put("cache_data_av", jointPath(cacheHpplay, "av"));

        ApplicationInfo info = context.getApplicationInfo();
        sPaths.put("lib", info.nativeLibraryDir);
        sPaths.put("app_path", info.sourceDir == null ? null : new File(info.sourceDir).getParent());
        SinkLog.i(TAG, "init " + sPaths);
    }

    public static synchronized String getPath(String key) {
        return sPaths.get(key);
    }

    /**
     * Joins the parts with single '/' between them (numbers are written out); null or empty parts are
     * skipped.
     */
    public static String jointPath(Object... parts) {
        StringBuilder path = new StringBuilder();
        for (Object part : parts) {
            String s = part == null ? "" : String.valueOf(part);
            if (s.isEmpty()) {
                continue;
            }
            if (path.length() > 0) {
                boolean endsWithSlash = path.charAt(path.length() - 1) == '/';
                if (endsWithSlash && s.startsWith("/")) {
                    s = s.substring(1);
                } else if (!endsWithSlash && !s.startsWith("/")) {
                    path.append('/');
                }
            }
            path.append(s);
        }
        return path.toString();
    }
}
