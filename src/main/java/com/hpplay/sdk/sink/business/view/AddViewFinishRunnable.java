/*
 * Final step of an animated cell insert, run once animDuration has passed. It makes the inserted
 * cell and its hidden sibling fully opaque and clears the cell's background. It also detaches the
 * device view's animatingView and sets it to null.
 */
package com.hpplay.sdk.sink.business.view;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

class AddViewFinishRunnable implements Runnable {
    final AddPreemptViewRunnable addTask;
    final View view;
    final View siblingView;

    AddViewFinishRunnable(AddPreemptViewRunnable addPreemptViewRunnable, View view, View view2) {
        this.addTask = addPreemptViewRunnable;
        this.view = view;
        this.siblingView = view2;
    }

    @Override
    public void run() {
        if (this.view != null) {
            this.view.setBackgroundColor(Color.TRANSPARENT);
            this.view.setAlpha(1.0f);
        }
        if (this.siblingView != null) {
            this.siblingView.setAlpha(1.0f);
        }
        if (this.addTask.deviceView.animatingView != null) {
            if (this.addTask.deviceView.animatingView.getParent() != null) {
                ((ViewGroup) this.addTask.deviceView.animatingView.getParent()).removeView(this.addTask.deviceView.animatingView);
            }
            this.addTask.deviceView.animatingView = null;
        }
        // Both flags are reset even when no animatingView was set, which lets the key listeners
        // that check them act again.
        this.addTask.deviceView.removing = false;
        this.addTask.deviceView.moving = false;
    }
}
