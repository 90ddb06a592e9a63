package com.hpplay.sdk.sink.api;

/**
 * Result of a rights (vip or hotel) check, set with setOption(65689); null when the check failed.
 */
public interface IRightsListener {
    void onRightsCallback(String result);
}
