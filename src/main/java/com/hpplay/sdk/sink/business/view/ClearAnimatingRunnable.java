package com.hpplay.sdk.sink.business.view;

/**
 * Unblocks row key handling by clearing the isAnimating flag that PreemptRowKeyListener checks.
 */
class ClearAnimatingRunnable implements Runnable {
    final PreemptDeviceManagerView deviceView;

    ClearAnimatingRunnable(PreemptDeviceManagerView preemptDeviceManagerView) {
        this.deviceView = preemptDeviceManagerView;
    }

    @Override
    public void run() {
        this.deviceView.isAnimating = false;
    }
}
