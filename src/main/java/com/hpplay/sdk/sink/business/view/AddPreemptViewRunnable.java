/*
 * Inserts a newly built device cell into a list layout with a growing-height animation, then
 * schedules the cleanup step. createDeviceCell supplies the cell, and AddViewHeightListener grows
 * its height from 1 to cellHeight over 200 ms while both arrow views slide to a new y. After
 * animDuration, AddViewFinishRunnable restores the alpha values zeroed here and clears the
 * removing and moving flags.
 */
package com.hpplay.sdk.sink.business.view;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.hpplay.sdk.sink.preempt.model.CachedUser;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class AddPreemptViewRunnable implements Runnable {
    final PreemptDeviceManagerView deviceView;
    final CachedUser device;
    final ViewGroup group;

    AddPreemptViewRunnable(PreemptDeviceManagerView preemptDeviceManagerView, CachedUser cachedUser, ViewGroup viewGroup) {
        this.deviceView = preemptDeviceManagerView;
        this.device = cachedUser;
        this.group = viewGroup;
    }

    @Override
    public void run() {
        View view = this.deviceView.createDeviceCell(this.device, 1);
        // If no cell can be built for the device, only a warning is logged and the layout is left
        // untouched.
        if (view == null) {
            SinkLog.w("PT_PreemptDeviceManagerView", "addMChild,value is invalid");
            return;
        }
        // The group's grandparent holds a child at index 0 that is hidden while the cell grows;
        // AddViewFinishRunnable makes it opaque again.
        ViewGroup viewGroup = (ViewGroup) this.group.getParent().getParent();
        View childAt = viewGroup.getChildAt(0);
        if (childAt != null) {
            childAt.setAlpha(0.0f);
        }
        // A view can have only one parent, so addView would throw if the cell were still attached
        // elsewhere.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Index 1 is the position that PreemptRowKeyListener's down key focuses.
        this.group.addView(view, 1);
        view.setAlpha(0.0f);
        view.requestFocus();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // For example, with cellHeight 100 the cell starts 1 px tall and reaches 100 px after 200
        // ms.
        ValueAnimator ofInt = ValueAnimator.ofInt(1, this.deviceView.cellHeight);
        ofInt.addUpdateListener(new AddViewHeightListener(this, layoutParams, view));
        ofInt.setDuration(200);
        ofInt.start();
        if (this.deviceView.leftArrowView != null) {
            // With cellHeight 100 and an arrow 40 px high, the target y is 200 - (100 - 40) / 2 =
            // 170.
            this.deviceView.leftArrowView.animate().y(this.deviceView.cellHeight * 2 - (this.deviceView.cellHeight - this.deviceView.leftArrowView.getHeight()) / 2).setDuration(200).start();
        }
        // The right arrow is moved without a null check, so rightArrowView must be set.
        this.deviceView.rightArrowView.animate().y(this.deviceView.cellHeight * 2 - (this.deviceView.cellHeight - this.deviceView.rightArrowView.getHeight()) / 2).setDuration(200).start();
        // Cleanup is timed by animDuration, not by the 200 ms animations.
        view.postDelayed(new AddViewFinishRunnable(this, view, childAt), this.deviceView.animDuration);
    }
}
