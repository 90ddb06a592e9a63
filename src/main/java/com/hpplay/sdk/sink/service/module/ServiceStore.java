package com.hpplay.sdk.sink.service.module;

/**
 * Process-wide store of the device service's state; released with the daemon.
 */
public class ServiceStore {
    private static ServiceStore instance;

    public static synchronized ServiceStore getInstance() {
        if (instance == null) {
            instance = new ServiceStore();
        }
        return instance;
    }

    public static synchronized void releaseInstance() {
        instance = null;
    }
}
