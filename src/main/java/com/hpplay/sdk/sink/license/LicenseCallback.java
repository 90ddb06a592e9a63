/*
 * Callback contract through which a license request reports success or an error code.
 */
package com.hpplay.sdk.sink.license;

public interface LicenseCallback {
    /**
     * 授权成功
     */
    void onSuccess();

    /**
     * 授权失败
     *
     * @param errCode 授权码或错误码
     */
    void onError2(int errCode);
}
