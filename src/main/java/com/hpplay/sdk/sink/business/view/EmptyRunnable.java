/*
 * A Runnable whose run does nothing. It only holds the device view it was built with.
 */
package com.hpplay.sdk.sink.business.view;

class EmptyRunnable implements Runnable {
    final PreemptDeviceManagerView deviceView;

    EmptyRunnable(PreemptDeviceManagerView preemptDeviceManagerView) {
        this.deviceView = preemptDeviceManagerView;
    }

    @Override
    public void run() {
    }
}
