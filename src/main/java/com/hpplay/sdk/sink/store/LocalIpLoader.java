/*
 * Background task that stores the device's local IP in the manager's localIp field, which
 * getLocalIp later returns.
 */
package com.hpplay.sdk.sink.store;

import com.hpplay.sdk.sink.util.DeviceCapability;

class LocalIpLoader implements Runnable {
    final SessionManager manager;

    LocalIpLoader(SessionManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.localIp = DeviceCapability.getLocalIp();
    }
}
