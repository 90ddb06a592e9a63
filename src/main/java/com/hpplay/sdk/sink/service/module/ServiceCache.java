package com.hpplay.sdk.sink.service.module;

/**
 * Process-wide cache of the device service; released with the daemon.
 */
public class ServiceCache {
    private static ServiceCache instance;

    public static synchronized ServiceCache getInstance() {
        if (instance == null) {
            instance = new ServiceCache();
        }
        return instance;
    }

    public static synchronized void releaseInstance() {
        instance = null;
    }
}
