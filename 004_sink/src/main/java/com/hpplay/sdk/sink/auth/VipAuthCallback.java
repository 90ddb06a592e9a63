/*
 * Receives VIP query outcomes: success with the verified response data, or a token refresh
 * request.
 */
package com.hpplay.sdk.sink.auth;

import com.hpplay.sdk.sink.auth.bean.AuthResponseData;

public interface VipAuthCallback {
    /**
     * 授权查询成功回调
     *
     * @param authResponse 授权的内容
     */
    public void success(AuthResponseData authResponse);


    /**
     * 刷新Token的回调
     */
    public void refreshToken();
}
