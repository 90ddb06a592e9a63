package com.hpplay.sdk.sink.api;

/**
 * Outcome of publishing the service over BLE, set with setOption(65560).
 */
public interface BleAdvertiseListener {
    void onPublishResult(BleAdvertisePublishState state);
}
