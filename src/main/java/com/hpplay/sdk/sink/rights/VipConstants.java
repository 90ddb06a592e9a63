/*
 * String keys for individual VIP rights, plus one device count; the existing comments give what
 * each key is for.
 */
package com.hpplay.sdk.sink.rights;

public class VipConstants {
    public static final String KEY_COMPANY_ACCOUNT = "company_account";


    /**
     * 云镜像
     */
    public static final String VIP_KEY_CLOUD_MIRROR = "LEBO_QYYJX";

    /**
     * 企业会员
     */
    public static final String VIP_KEY_COMPANY_VIP = "LEBO_QYHY";

    /**
     * 音画预加载
     */
    public static final String VIP_KEY_LEBO_FQDRTP_TY = "LEBO_FQDRTP_TY";

    /**
     * 音画解密(私有体验)
     */
    public static final String VIP_KEY_LEBO_FQDRTP = "LEBO_FQDRTP";

    /**
     * iPhone 投屏
     */
    public static final String VIP_KEY_IPHONE_USB = "LEBO_USBJX";

    /**
     * pc 局域网镜像
     */
    public static final String VIP_KEY_PC_LOCAL_MIRROR = "LEBO_PCLANMIRROR_QY";

    /**
     * 免广告
     */
    public static final String VIP_KEY_SKIP_AD = "LEBO_MAD";

    /**
     * 资源类会员
     */
    public static final String VIP_KEY_SOURCE_VIP = "LEBO_BZME";

    /**
     * 资源类免费总设备数
     */
    public static final int VIP_FREE_SOURCE_DEVICES = 5;


}
