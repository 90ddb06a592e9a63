/*
 * Deprecated holder of constant codes with no logic: ad-related errors as six-digit strings that
 * all begin with "208", parameter and authorization failures as the ints 401 and 402, and negative
 * int "what" values. The class Javadoc points new code to ErrorFormat, which builds nine-digit
 * string codes instead. Because the ad codes are Strings and the rest are ints, callers must
 * compare each kind with the matching type (equals for strings, == for ints).
 */
package com.hpplay.sdk.sink.util;

/**
 * 该工具类中的方法已经停止更新，请使用最新格式化工具类中的方法 {@link ErrorFormat}
 */
@Deprecated
public class ErrorCode {

    /**
     * 请求出错
     */
    public static final String AD_REQUEST_FAILED = "208012";
    /**
     * 返回类型字段不对
     */
    public static final String AD_REQUEST_RESULT_ERROR = "208013";
    /**
     * 返回数据项无效
     */
    public static final String AD_REQUEST_RESULT_INVALID = "208014";
    /**
     * 请求超时
     */
    public static final String AD_REQUEST_TIMEOUT = "208015";
    /**
     * 请求意外中断
     */
    public static final String AD_REQUEST_INTERRUPT = "208016";
    /**
     * 保存二维码图片到本地失败
     */
    public static final String AD_ELECTRONIC_FAILED = "208017";
    /**
     * 替换图片失败
     */
    public static final String AD_PIC_FAILED = "208005";
    /**
     * 图片加载超时
     */
    public static final String AD_PIC_TIMEOUT = "208006";
    /**
     * 本地没有广告视频
     */
    public static final String AD_NO_VIDEO_IN_LOACL = "208007";
    /**
     * 主视频无效
     */
    public static final String AD_MAIN_INVALID = "208008";
    /**
     * 子视频无效
     */
    public static final String AD_SUB_INVALID = "208009";
    /**
     * 子视频未展示
     */
    public static final String AD_SUB_UNSHOWN = "208010";
    /**
     * 子视频二维码显示失败
     */
    public static final String AD_SUB_QR_FAILED = "208011";
    /**
     * 广告视频加载失败
     */
    public static final String AD_VIDEO_FAILED = "208003";
    /**
     * 视频准备超时
     */
    public static final String AD_VIDEO_TIMEOUT_LOAD = "208004";
    /**
     * 参数无效
     */
    public static final int INVALID_PARAMETER = 401;
    /**
     * 授权文件验证失败
     */
    public static final int AUTH_FAILED = 402;
    // what提示参数
    public static final int WHAT_SERVER_BIND_FAIL = -2008;
    /**
     * Sits next to WHAT_SERVER_BIND_FAIL (-2008), so the two server values must stay distinct if
     * either is changed.
     */
    public static final int WHAT_SERVER_BLACKLIST = -2007;
    /**
     * -1 is the only "what" value outside the -2000 range, so no range check can group it with the
     * server values.
     */
    public static final int WHAT_TIMEOUT = -1;
}
