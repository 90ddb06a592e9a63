/*
 * Configures the shared LogRequest instance that controls log collection. initLogConfig fills in
 * identity, app version and default limits with the collection switch off. updateLogConfig later
 * applies a server-sent JSON config and turns collection on only when its report field equals 1.
 * setUid and setLeboUUID attach identifiers, and getLonStatus reads back the switch.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.hpplay.common.log.LogRequest;

import org.json.JSONObject;

public class LogModule {
    public static final String MODULE = "sdk";
    private static final String TOPIC_DEBUG = "YOUR_DEBUG_TOPIC_ID";
    private static final String TOPIC_RELEASE = "YOUR_RELEASE_TOPIC_ID";
    private static final String TOPIC_IM_DEBUG = "YOUR_IM_DEBUG_TOPIC_ID";
    private static final String TOPIC_IM_RELEASE = "YOUR_IM_RELEASE_TOPIC_ID";
    private static final String APP_TYPE = "tv";
    private static final String TAG = "LogModule";
    private static final int DEFAULT_MAX_LINE = 100;
    private static final int DEFAULT_MAX_SIZE = 100;
    private static final int DEFAULT_LOG_LEVEL = android.util.Log.DEBUG;
    /**
     * 1 * 60 evaluates to 60, the value initLogConfig passes to setMaxSpace.
     */
    private static final int DEFAULT_MAX_SPACE = 1 * 60;

    public static boolean getLonStatus() {
        //是日志收集开关，而不是日志开关
        return LogRequest.getInstance().getLogSwitch() == 1;
    }

    /**
     * 初始化日志配置，记录默认id和默认配置，在上报前需要调用updateLogConfig更新服务器下发的配置
     *
     * @param appID sdk的AppId
     */
    public static void initLogConfig(Context context, String appID) {
        LogRequest.getInstance().setAppID(appID);
        LogRequest.getInstance().setAppType(APP_TYPE);
        // Uses the application context; the stored version is the versionCode text from
        // getAppVersion, or an empty string if the lookup fails.
        LogRequest.getInstance().setVersion(getAppVersion(context.getApplicationContext()));
        LogRequest.getInstance().setMaxLine(DEFAULT_MAX_LINE);
        LogRequest.getInstance().setMaxSize(DEFAULT_MAX_SIZE);
        LogRequest.getInstance().setMaxSpace(DEFAULT_MAX_SPACE);
        LogRequest.getInstance().setLogLevel(DEFAULT_LOG_LEVEL);
        // Collection stays off until updateLogConfig receives a config whose report field is 1.
        LogRequest.getInstance().setLogSwitch(0);
        LogRequest.getInstance().setTopicId(TOPIC_RELEASE);
        LogRequest.getInstance().setIMTopicId(TOPIC_IM_RELEASE);
    }

    /**
     * 更新服务器下发的日志配置
     */
    public static void updateLogConfig(String config) {
        // An empty or null config turns collection off but leaves the limits and the level as they
        // were.
        if (TextUtils.isEmpty(config)) {
            LogRequest.getInstance().setLogSwitch(0);
            return;
        } else {
            parseConfigJson(config);
        }
    }

    public static void setUid(String uid) {
        SinkLog.i(TAG, "setUid: " + uid);
        LogRequest.getInstance().setUID(uid);
    }

    public static void setLeboUUID(String uuid) {
        LogRequest.getInstance().setUUID(uuid);
    }

    /**
     * Parses a comma-separated spaceArr string, so "10,20,30" becomes {10, 20, 30}. A missing key
     * gives null, as does ",", which splits to an empty array. An entry such as " 20" or "a"
     * throws NumberFormatException, which parseConfigJson catches.
     */
    private static int[] getSpaceArr(JSONObject obj) {
        String spaceArr = obj.optString("spaceArr");
        if (!TextUtils.isEmpty(spaceArr)) {
            String[] spaces = spaceArr.split(",");
            if (spaces != null && spaces.length > 0) {
                int[] intArr = new int[spaces.length];
                for (int i = 0, size = spaces.length; i < size; i++) {
                    intArr[i] = Integer.parseInt(spaces[i]);
                }
                return intArr;
            }
        }

        return null;
    }

    /**
     * Settings are applied in order, so a failure partway keeps the earlier ones: with a bad
     * spaceArr, maxLine and maxSize are already updated, the level is not, and the catch turns the
     * switch off. A missing maxLine, maxSize or level falls back to its default, and a missing
     * report reads as 0.
     */
    private static void parseConfigJson(String config) {
        try {
            JSONObject obj = new JSONObject(config);
            LogRequest.getInstance().setMaxLine(obj.optInt("maxLine", DEFAULT_MAX_LINE));
            LogRequest.getInstance().setMaxSize(obj.optInt("maxSize", DEFAULT_MAX_SIZE));
            LogRequest.getInstance().setSpaceArr(getSpaceArr(obj));
            LogRequest.getInstance().setLogLevel(obj.optInt("level", DEFAULT_LOG_LEVEL));
            if (obj.optInt("report") == 1) {
                LogRequest.getInstance().setLogSwitch(1);
            } else {
                LogRequest.getInstance().setLogSwitch(0);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "updateLogConfig: " + config + "/" + e);
            LogRequest.getInstance().setLogSwitch(0);
        }
    }

    /**
     * Returns versionCode as text rather than versionName, so a versionCode of 1203 becomes
     * "1203"; any failure is logged and yields an empty string.
     */
    private static String getAppVersion(Context context) {
        String versionName = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = String.valueOf(info.versionCode);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return versionName;
    }

}
