/*
 * Defers a setVideoView call on the controller with a fixed view and target size, so the call can
 * be posted and run later.
 */
package com.hpplay.sdk.sink.business;

import android.view.View;

class SetVideoViewRunnable implements Runnable {
    final PlayController playController;
    final int targetHeight;
    final int targetWidth;
    final View view;

    SetVideoViewRunnable(PlayController controller, View targetView, int targetWidth, int targetHeight) {
        this.playController = controller;
        this.view = targetView;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    public void run() {
        this.playController.setVideoView(this.view, this.targetWidth, this.targetHeight);
    }
}
