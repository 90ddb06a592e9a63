/*
 * Carries one rights query result as public mutable fields, starting at false and the 30-minute
 * limit, and renders all of them for logging through toString.
 */
package com.hpplay.sdk.sink.api;

/**
 * 查询App权益返回参数
 */
public class AppRightsBean {
    /**
     * In minutes, the same unit as the two limit fields below, which both start at this value.
     */
    public static final int MIRROR_DEFAULT_LIMIT_TIME = 30;// 默认0.5小时
    public boolean isCloudMirrorVip = false;// 是否是镜像云端拖流vip,true代表是vip可以不用计算time
    public int cloudMirrorLimitTime = MIRROR_DEFAULT_LIMIT_TIME;// 镜像云端拖流vip时间,单位分钟，不是vip的话默认
    public boolean isLocalMirrorVip = false;// 是否是镜像本地拖流vip,true代表是vip可以不用计算time
    public int localMirrorLimitTime = MIRROR_DEFAULT_LIMIT_TIME;// 镜像本地拖流vip时间,单位分钟，不是vip的话默认
    public boolean isFreedADVip = false;// 是否是免广告Vip
    public boolean isEnterpriseVip = false;// 企业版授权标识
    public boolean isPcLocalMirrorVip = false;// PC版是否有局域网镜像投屏权益
    public String sourceUID;// 投屏端唯一标识

    @Override
    public String toString() {
        // Concatenates every instance field; a null sourceUID is printed as the text null inside
        // the quotes rather than throwing.
        return "AppRightsBean{" +
                "isCloudMirrorVip=" + isCloudMirrorVip +
                ", cloudMirrorLimitTime=" + cloudMirrorLimitTime +
                ", isLocalMirrorVip=" + isLocalMirrorVip +
                ", localMirrorLimitTime=" + localMirrorLimitTime +
                ", isFreedADVip=" + isFreedADVip +
                ", isEnterpriseVip=" + isEnterpriseVip +
                ", isPcLocalMirrorVip=" + isPcLocalMirrorVip +
                ", sourceUID='" + sourceUID + '\'' +
                '}';
    }
}
