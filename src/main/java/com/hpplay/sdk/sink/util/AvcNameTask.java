/*
 * Runnable queued by DeviceProperties.getAvcName that stores DeviceUtils.getAVCName's result
 * statically.
 */
package com.hpplay.sdk.sink.util;

final class AvcNameTask implements Runnable {
    @Override
    public void run() {
        DeviceProperties.sAVCName = DeviceUtils.getAVCName();
    }
}
