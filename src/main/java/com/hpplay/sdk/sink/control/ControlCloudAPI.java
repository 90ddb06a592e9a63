/*
 * Holds the base address of the cast-auth service and the app and content auth URLs derived from
 * it. updateControlUrls replaces the base and rebuilds both derived URLs together. Empty or null
 * input is logged and ignored, so the previous URLs stay in use.
 */
package com.hpplay.sdk.sink.control;

import android.text.TextUtils;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 投屏控制服务的外网地址。
 */
public class ControlCloudAPI {
    private final static String TAG = "ControlCloudAPI";
    private final static String DEFAULT_URL = "http://castauth.example:15700";
    private static String baseUrl = "http://castauth.example:15700";
    /**
     * Static initialisers run in order, so this uses the default baseUrl. The trailing "?" lets
     * callers append a query string directly.
     */
    public static String appAuthUrl = baseUrl + "/v2/castauth/app?";
    public static String contentAuthUrl = baseUrl + "/v2/castauth/content?";

    public static void updateControlUrls(String value) {
        SinkLog.i(TAG, "updateControlDynamicUrls");
        if (TextUtils.isEmpty(value)) {
            SinkLog.w(TAG, "updateControlDynamicUrls,value is invalid");
        } else {
            baseUrl = value;
            // Both URLs are rebuilt from the new base, because assigning baseUrl alone would not
            // update them.
            appAuthUrl = baseUrl + "/v2/castauth/app?";
            contentAuthUrl = baseUrl + "/v2/castauth/content?";
        }
    }
}
