package com.hpplay.sdk.sink.service;

/**
 * Process-wide helper behind DevicePinResultListener (the cloud's answer on which user holds this
 * device's pin); DaemonServiceEntity drops it when the daemon is released.
 */
class SinkReleaseHelper {
    private static SinkReleaseHelper instance;

    static synchronized SinkReleaseHelper getInstance() {
        if (instance == null) {
            instance = new SinkReleaseHelper();
        }
        return instance;
    }

    static synchronized void releaseInstance() {
        instance = null;
    }
}
