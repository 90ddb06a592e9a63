/*
 * Holds shared integer and string constants for the cloud ad code: dismissal modes, key codes, ad
 * position ids, request tokens, flags and ad media types.
 */
package com.hpplay.sdk.sink.business.ads.cloud;

public class ADConstants {
    // 退出时
    public static final int DISMISS_EXIT = 1;
    // 默认
    public static final int DISMISS_DEFAULT = 0;
    // 返回
    public static final int KEY_BACK = 6;
    // 中间按钮
    public static final int KEY_CENTER = 5;
    // 向右
    public static final int KEY_RIGHT = 4;
    // 向左
    public static final int KEY_LEFT = 3;
    // 向下
    public static final int KEY_DOWN = 2;
    // 向上
    public static final int KEY_UP = 1;

    // 片头广告
    public static final int AD_PATCH_FRONT = 1;
    // 暂停广告
    public static final int AD_PAUSE = 2;
    // 退出广告
    public static final int AD_BACK = 3;
    // 镜像广告
    public static final int AD_MIRROR = 6;
    // 场景广告
    public static final int AD_SCENE = 7;
    // 电子说明
    public static final int AD_ELECTRONIC = 11;

    public static final int AD_VIDEO_POST = 12;

    // 播放器加载广告
    public static final int AD_PLAYER_LOADING = 16;
    // 视频暂停广告
    public static final int AD_PLAYER_PAUSE = 17;

    /**
     * Literal tokens wrapped in double underscores; their names match request parameter keys that
     * ADRequest sends, such as uid, appid, m_mac, hid and adpos.
     */
    public static final String MACRO_UID = "__UID__";
    public static final String MACRO_APPID = "__APPID__";
    public static final String MACRO_M_MAC = "__M_MAC__";
    public static final String MACRO_AMID = "__AMID__";
    public static final String MACRO_ADS = "__ADS__";
    public static final String MACRO_SUB_ADS = "__SUB_ADS__";
    public static final String MACRO_HID = "__HID__";
    public static final String MACRO_ADPOS = "__ADPOS__";

    /**
     * Paired 0/1 values; the _NONE member is the 0 side of each pair.
     */
    public static final int ISE_NONE = 0;
    public static final int ISE = 1;

    public static final int ITC_NONE = 0;
    public static final int ITC = 1;

    public static final int TYPE_MAIN = 1000;
    public static final int TYPE_SUB = 1001;
    public static final int TYPE_NONE = -1;

    /**
     * ADRequest.getValidADs drops every entry whose ef field differs from this value.
     */
    public static final int EFFECTIVE = 1;

    public static final int ACTION_TYPE_H5 = 1;
    public static final int ACTION_TYPE_TOAST_URL = 2;

    public static final int AD_LINK_TYPE_QR = 1;

    /**
     * Alpha byte 00 makes this colour fully transparent; the default below uses FF, which is fully
     * opaque.
     */
    public static final String AD_BG_TRANSPARENT_COLOR = "#00FFFFFF"; // BG_COLOR_STRING:AARRGGBB
    public static final String AD_BG_DEFAULT_COLOR = "#FF303030";

    /**
     * getValidADs checks an entry's t field against the supported formats and also requires an md5
     * for AD_TYPE_VIDEO.
     */
    public static final int AD_TYPE_PIC = 1;
    public static final int AD_TYPE_VIDEO = 2;
    public static final int AD_TYPE_INTERACT = 3;
}
