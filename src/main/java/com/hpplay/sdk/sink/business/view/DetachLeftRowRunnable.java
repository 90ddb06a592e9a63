/*
 * PreemptDeviceKeyListener posts this when a cell in the reject list gets a left key. It asks the
 * device view to animate the cell's removal from that row layout, passing false.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;
import android.widget.LinearLayout;

class DetachLeftRowRunnable implements Runnable {
    final PreemptDeviceKeyListener keyListener;
    final View view;
    final LinearLayout rowLayout;

    DetachLeftRowRunnable(PreemptDeviceKeyListener preemptDeviceKeyListener, View view, LinearLayout linearLayout) {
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
