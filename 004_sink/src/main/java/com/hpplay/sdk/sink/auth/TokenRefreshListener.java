/*
 * Called by the temporary-auth result handler when the server answers code 410.
 */
package com.hpplay.sdk.sink.auth;

public interface TokenRefreshListener {
    public void refreshToken();
}
