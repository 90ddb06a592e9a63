package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the API layer keeps across runs, apart from the SDK's own preferences so that it can be read
 * before the SDK starts: the SDK versions loaded before and the host app's version; it also tells
 * where the BU module and the native libraries are looked for.
 */
public class APIPreference {
    private static final String NAME = "hpplay_api";
    private static final String KEY_APP_VERSION = "app_version";
    /** The same key and store the pause-ad failure counter uses. */
    private static final String KEY_AD_FAILED_COUNT = "key_video_pause_ad_failed_count";
    private static APIPreference sInstance;
    private final SharedPreferences mPreferences;
    private final Context mContext;

    private APIPreference(Context context) {
        mContext = context.getApplicationContext();
        mPreferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized APIPreference getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new APIPreference(context);
        }
        return sInstance;
    }

    /** True until saveSDKVersion has recorded this version. */
    public boolean isFirstLoadSDK(String version) {
        return !mPreferences.getBoolean(version, false);
    }

    public void saveSDKVersion(String version) {
        mPreferences.edit().putBoolean(version, true).apply();
    }

    /** 0 when none was saved. */
    public int getAppVersion() {
        return mPreferences.getInt(KEY_APP_VERSION, 0);
    }

    public void saveAppVersion(int version) {
        mPreferences.edit().putInt(KEY_APP_VERSION, version).apply();
    }

    /** Clears the pause-ad failure counter, so a new app version shows pause ads again. */
    public void resetAdFailedCt() {
        com.hpplay.sdk.sink.store.Preference.initPreference(mContext).putInt(KEY_AD_FAILED_COUNT, 0);
    }

    /** The folder ModuleLoader loads the BU module from: files/hpplay/file/bu (its DATA_FILE_BU_PATH). */
    public String getBuPath() {
        return ContextPath.jointPath(mContext.getFilesDir().getAbsolutePath(), "hpplay", "file", "bu");
    }

    /** Where the SDK's native libraries are looked for: the app's native library folder. */
    public String getLibSearchPath() {
        return mContext.getApplicationInfo().nativeLibraryDir;
    }
}
