/*
 * Callback through which TempAuthManager asks the host for a new token after an expired-token
 * reply.
 */
package com.hpplay.sdk.sink.auth;

public interface TokenRefreshListener {
    void refreshToken();
}
