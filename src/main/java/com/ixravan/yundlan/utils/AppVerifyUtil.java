/*
 * Keeps a verification record (a ProjectionScreen) as JSON in SharedPreferences through SPUtils,
 * under a single key, and counts down its remaining lifetime. saveVerifyData writes the record and
 * starts a timer in static fields. checkCacheIsTimeout later subtracts the elapsed seconds from
 * the record's expiration_date and saves it again, or deletes it once it runs out. getVerifyData
 * and getStartImg only read and parse the stored JSON. The timer lives only in memory, so a new
 * process does no countdown until something is saved.
 */
package com.ixravan.yundlan.utils;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.SPUtils;
import com.ixravan.yundlan.bean.ProjectionScreen;

/**
 * 功能： 设备认证相关工具类
 */
public class AppVerifyUtil {
    private static final String SP_DATA = "verify_data";
    private static final String TAG = "verifyUtil";
    /**
     * elapsedRealtime value at the last save; countdowns are measured from here.
     */
    private static long sStartTime;
    /**
     * Becomes true only after a save in this process; checkCacheIsTimeout does nothing while it is
     * false.
     */
    private static boolean sStartTimekeeping;

    public static void saveVerifyData(ProjectionScreen data) {
        Log.i(TAG, "save verify data");
        SPUtils.getInstance().put(SP_DATA, GsonUtil.toJson(data));
        // Restarts the countdown on every save, including the re-save inside checkCacheIsTimeout.
        sStartTime = SystemClock.elapsedRealtime();
        sStartTimekeeping = true;
    }

    public static ProjectionScreen getVerifyData() {
        String json = SPUtils.getInstance().getString(SP_DATA);
        if (!TextUtils.isEmpty(json)) {
            try {
                ProjectionScreen data = GsonUtil.fromJson(json, ProjectionScreen.class);
                // Records with 60 or fewer units left count as expired. The units are seconds,
                // judging by how checkCacheIsTimeout compares this field.
                if (data != null && data.expiration_date > 60) {
                    Log.i(TAG, "Return data within the validity period");
                    return data;
                }
                Log.i(TAG, "return data timeout");
            } catch (Exception e) {
                Log.e(TAG, "get verify cache error : " + e.getMessage());
            }
        } else {
            Log.i(TAG, "data empty");
        }
        return null;
    }

    public static String getStartImg() {
        String json = SPUtils.getInstance().getString(SP_DATA);
        if (!TextUtils.isEmpty(json)) {
            try {
                ProjectionScreen gson = GsonUtil.fromJson(json, ProjectionScreen.class);
                if (gson != null) {
                    return gson.start_image;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns true and deletes the record when the stored data is missing, cannot be parsed, or
     * has no time left. Otherwise it shortens the stored lifetime and returns false.
     */
    public static boolean checkCacheIsTimeout() {
        if (!sStartTimekeeping) {
            return false;
        }
        String json = SPUtils.getInstance().getString(SP_DATA);
        if (!TextUtils.isEmpty(json)) {
            try {
                ProjectionScreen data = GsonUtil.fromJson(json, ProjectionScreen.class);
                // Whole seconds since the last save, plus 2. For example, 10,500 ms gives 10 + 2 =
                // 12.
                long count = (SystemClock.elapsedRealtime() - sStartTime) / 1000 + 2;
                if (data != null && data.expiration_date > count) {
                    Log.i(TAG, "update cache time");
                    // With expiration_date 100 and count 12, the record is saved with 88. The
                    // re-save resets sStartTime, so the same seconds are never subtracted twice.
                    data.expiration_date -= count;
                    saveVerifyData(data);
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SPUtils.getInstance().remove(SP_DATA);
        sStartTimekeeping = false;
        Log.e(TAG, "data timeout");
        return true;
    }

    public static void clearCache() {
        sStartTimekeeping = false;
        SPUtils.getInstance().remove(SP_DATA);
    }

}
