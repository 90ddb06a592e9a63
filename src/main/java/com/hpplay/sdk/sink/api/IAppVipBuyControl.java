package com.hpplay.sdk.sink.api;

/**
 * 云镜像，拖流vip购买接口
 */
public interface IAppVipBuyControl {

    /**
     * Each buy type matches one AppRightsBean flag: isFreedADVip, isCloudMirrorVip,
     * isLocalMirrorVip.
     */
    int VIP_BUY_TYPE_FREE_AD = 1; // 免广告购买类型
    int VIP_BUY_TYPE_CLOUD_MIRROR = 2; // 云镜像购买类型

    int VIP_BUY_TYPE_LOCAL_MIRROR = 3; // 本地镜像购买类型
    /**
     * 请求刷新权益
     */
    void notifyRequestRights();

    /**
     *
     * @param buyType 购买类型
     */
    void vipBuyCallback(int buyType);

    /**
     * 获取投屏端的App权益
     * @return 权益信息
     */
    AppRightsBean getAppRight(String mSourceUid);
}
