/*
 * Removes a child from its group and drops the child's focus listener. Focus then goes to the
 * child now at the same position, or to the last child if the removed one was last. It also sets
 * isNeedDelayAnimation on the device view.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;
import android.view.ViewGroup;

class RemoveViewAndFocusRunnable implements Runnable {
    final PreemptDeviceManagerView deviceView;
    final ViewGroup group;
    final View child;

    RemoveViewAndFocusRunnable(PreemptDeviceManagerView preemptDeviceManagerView, ViewGroup viewGroup, View view) {
        this.deviceView = preemptDeviceManagerView;
        this.group = viewGroup;
        this.child = view;
    }

    @Override
    public void run() {
        this.deviceView.isNeedDelayAnimation = true;
        int currentIndex = this.group.indexOfChild(this.child);
        this.group.removeView(this.child);
        this.child.setOnFocusChangeListener(null);
        // Removing index 2 of 3 children leaves 2, so focus goes to index 1. A child that was not
        // found (-1) sends focus to index 0. The group must keep at least one child.
        currentIndex = Math.max(0, Math.min(currentIndex, this.group.getChildCount() - 1));
        this.group.getChildAt(currentIndex).requestFocus();
    }
}
