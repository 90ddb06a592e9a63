package com.hpplay.sdk.sink.service.device;

import com.hpplay.sdk.sink.service.ServiceUpdater;

/**
 * Starts the device service when the daemon starts: asks the cloud for this device's code
 * (uploadDeviceInfo stores it), which ServerBusiness then waits for to publish the device.
 */
public class ServiceStarter {

    public static void start() {
        ServiceUpdater.getInstance().uploadDeviceInfo();
    }
}
