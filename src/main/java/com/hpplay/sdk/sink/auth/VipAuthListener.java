/*
 * Receives the outcome of a VIP login: the verified data on success, or a request for a new token
 * after a 401 or 410 reply.
 */
package com.hpplay.sdk.sink.auth;

import com.hpplay.sdk.sink.enterprise.AuthData;

public interface VipAuthListener {
    void success(AuthData data);

    void refreshToken();
}
