/*
 * Adapts the auth package's token refresh callback to AuthManager, calling onAuthRetry on the
 * owner whenever a refresh is requested.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class TokenRefreshListener implements com.hpplay.sdk.sink.auth.TokenRefreshListener {
    final AuthManager owner;

    TokenRefreshListener(AuthManager owner) {
        this.owner = owner;
    }

    @Override
    public void refreshToken() {
        SinkLog.i("AuthSDK", "setVipAuthListener refreshToken");
        owner.onAuthRetry();
    }
}
