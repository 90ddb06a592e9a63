/*
 * PreemptDeviceKeyListener posts this after DetachOuterRowRunnable when a no-allow cell gets a
 * right key. It animates the device into the reject list through animateToGroup.
 */
package com.hpplay.sdk.sink.business.view;

import com.hpplay.sdk.sink.preempt.model.CachedUser;

class SelectOuterRunnable implements Runnable {
    final PreemptDeviceKeyListener keyListener;
    final CachedUser device;

    SelectOuterRunnable(PreemptDeviceKeyListener preemptDeviceKeyListener, CachedUser cachedUser) {
        this.keyListener = preemptDeviceKeyListener;
        this.device = cachedUser;
    }

    @Override
    public void run() {
        this.keyListener.deviceView.animateToGroup(this.device
            , this.keyListener.deviceView.rejectListLayout);
    }
}
