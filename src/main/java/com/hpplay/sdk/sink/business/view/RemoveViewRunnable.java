/*
 * Detaches a child from its group without moving focus, and sets isNeedDelayAnimation on the
 * device view. It also clears the child's focus-change listener, so the detached view no longer
 * triggers the listener it carried.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;
import android.view.ViewGroup;

class RemoveViewRunnable implements Runnable {
    final PreemptDeviceManagerView deviceView;
    final ViewGroup group;
    final View child;

    RemoveViewRunnable(PreemptDeviceManagerView preemptDeviceManagerView, ViewGroup viewGroup, View view) {
        this.deviceView = preemptDeviceManagerView;
        this.group = viewGroup;
        this.child = view;
    }

    @Override
    public void run() {
        this.deviceView.isNeedDelayAnimation = true;
        this.group.indexOfChild(this.child);
        this.group.removeView(this.child);
        this.child.setOnFocusChangeListener(null);
    }
}
