package com.hpplay.sdk.sink.license;

/**
 * 授权接口
 */

public interface License {
    /**
     * 请求授权
     */
    void requestLicense(LicenseCallback callback);

    /**
     * 读取缓存的授权数据
     */
    void readCachedLicense();

    /**
     * 检查授权
     */
    boolean checkLicense();
}
