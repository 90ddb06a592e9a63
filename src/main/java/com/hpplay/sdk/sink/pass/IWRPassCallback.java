package com.hpplay.sdk.sink.pass;

/**
 * Set by the app to receive the WR pass-through messages of senders.
 */
public interface IWRPassCallback {
    void onReceivePassMessage(PassBean bean);
}
