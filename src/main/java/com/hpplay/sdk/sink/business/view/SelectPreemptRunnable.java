/*
 * PreemptDeviceKeyListener posts this after DetachRowRunnable, on large screens only, when a
 * no-allow cell gets a left key. It animates the device into the allow list through
 * animateToGroup.
 */
package com.hpplay.sdk.sink.business.view;

import com.hpplay.sdk.sink.preempt.model.CachedUser;

class SelectPreemptRunnable implements Runnable {
    final PreemptDeviceKeyListener keyListener;
    final CachedUser device;

    SelectPreemptRunnable(PreemptDeviceKeyListener preemptDeviceKeyListener, CachedUser cachedUser) {
        this.keyListener = preemptDeviceKeyListener;
        this.device = cachedUser;
    }

    @Override
    public void run() {
        this.keyListener.deviceView.animateToGroup(this.device
            , this.keyListener.deviceView.allowListLayout);
    }
}
