package com.hpplay.sdk.sink.feature;

/**
 * Business events for the app: 1 a cloud message, 2 a vip rights answer.
 */
public interface IBusinessCallback {
    void onActionEvent(int type, String data);
}
