/*
 * Holds shared keys and broadcast actions: one SharedPreferences key, two SDK credential pairs,
 * and intent actions with their extra names for hotspot status, projection confirmation and
 * closing the app. The sending and receiving sides must use the same action strings and extra
 * keys, so renaming one side alone breaks the exchange.
 */
package com.ixravan.yundlan.constant;

public class ConstantValue {
    /****** TCL服务获取的设备MAC（SP键） ******/
    public static final String DEVICE_MAC = "device_mac";

    /****** 投屏SDK：酒店版（1）与自费版的 appId/appSecret（占位，由投屏管理平台分配） ******/
    public static final String APP_ID = "00000";
    public static final String APP_SECRET = "00000000000000000000000000000000";
    public static final String APP_ID2 = "00001";
    public static final String APP_SECRET2 = "00000000000000000000000000000001";

    /****** wifi热点状态广播及其参数 ******/
    public static final String ACTION_WIFI_AP_STATUS = "com.ixravan.yundlan.action.WIFI_AP_STATUS";
    /**
     * Boolean extra that WifiApUtils.setWifiHotspot puts on the ACTION_WIFI_AP_STATUS broadcast.
     */
    public static final String WIFI_AP_STATUS = "wifi_ap_status";

    /****** 投屏确认：心跳下发请求，界面返回结果 ******/
    public static final String ACTION_PROJECTION_AUTHENTICATION = "com.ixravan.yundlan.action.PROJECTION_AUTHENTICATION";
    public static final String ACTION_PROJECTION_AUTHENTICATION_RESULT = "com.ixravan.yundlan.action.PROJECTION_AUTHENTICATION_RESULT";
    public static final String MAC = "mac";
    public static final String PROJECTION_RESULT = "projection_result";

    /****** 关闭应用（value=iptv） ******/
    public static final String ACTION_CLOSE_YUNDLAN = "com.ixravan.yundlan.action.CLOSE";
}
