/*
 * A token refresh callback: it logs the request and asks AuthSdkManager to retry authentication,
 * and keeps no state of its own.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.sdk.sink.auth.TokenRefreshListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class AuthTokenListener implements TokenRefreshListener {

    private final AuthSdkManager mgr;

    AuthTokenListener(AuthSdkManager mgr) {
        this.mgr = mgr;
    }

    @Override
    public void refreshToken() {
        SinkLog.i("AuthSDK", "setVipAuthListener refreshToken");
        mgr.retryAuth();
    }
}
