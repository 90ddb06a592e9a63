package com.hpplay.sdk.sink.api;

/**
 * Asks the app for the extra data of an ad-free check.
 */
public interface ICheckADControlCallback {
    String onCheckADControl(String uid, String extend);
}
