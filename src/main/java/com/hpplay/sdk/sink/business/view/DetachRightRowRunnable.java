/*
 * PreemptDeviceKeyListener posts this when an allow-list cell gets a right key on its way to the
 * no-allow list. It animates the cell out of its current row layout through animateRemove, passing
 * false.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;
import android.widget.LinearLayout;

class DetachRightRowRunnable implements Runnable {
    final PreemptDeviceKeyListener keyListener;
    final View view;
    final LinearLayout rowLayout;

    DetachRightRowRunnable(PreemptDeviceKeyListener preemptDeviceKeyListener, View view, LinearLayout linearLayout) {
        this.keyListener = preemptDeviceKeyListener;
        this.view = view;
        this.rowLayout = linearLayout;
    }

    @Override
    public void run() {
        this.keyListener.deviceView.animateRemove(this.view, this.rowLayout,
            false);
    }
}
