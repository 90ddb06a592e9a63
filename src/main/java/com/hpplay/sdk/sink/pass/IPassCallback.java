package com.hpplay.sdk.sink.pass;

/**
 * Set by the app to receive the pass-through messages of senders and their errors.
 */
public interface IPassCallback {
    void onReceivePassMessage(PassBean bean);

    void onError(PassErrorBean bean);
}
