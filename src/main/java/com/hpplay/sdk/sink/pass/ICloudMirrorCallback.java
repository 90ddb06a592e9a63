package com.hpplay.sdk.sink.pass;

/**
 * Set by the app to hear of cloud mirror requests pushed through the cast server.
 */
public interface ICloudMirrorCallback {
    void onReceiveMessage(PassBean bean);
}
