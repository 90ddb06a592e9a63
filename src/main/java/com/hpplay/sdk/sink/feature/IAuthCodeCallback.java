package com.hpplay.sdk.sink.feature;

/**
 * Lets the app show the pairing code itself, set with setOption(65586).
 */
public interface IAuthCodeCallback {
    void onShowAuthCode(String authCode, int showTime);

    void onDismissAuthCode();
}
