/*
 * All URLs are built once when the class loads, so changing the yundlan.host property afterwards
 * has no effect on them. URL_VERIFY is relative and must be appended to BASE_URL or ALTERNATE_URL.
 */
package com.ixravan.yundlan.constant;

/**
 * 服务器接口地址。服务器主机由系统属性 yundlan.host 指定（默认本机）
 */
public class Api {
    public static final String BASE_IP = System.getProperty("yundlan.host", "127.0.0.1");
    /****** 认证服务器 ******/
    public static final String BASE_URL = "http://" + BASE_IP + ":8810/";
    /****** 备用认证服务器 ******/
    public static final String ALTERNATE_URL = "http://" + BASE_IP + ":8811/";
    /****** 设备认证 ******/
    public static final String URL_VERIFY = "api/screen/verify";
    /****** 投屏地址短域名，后接Base64编码的地址 ******/
    public static final String URL_SHORT = BASE_URL + "api/screen/short?url=";
}
