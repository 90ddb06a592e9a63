/*
 * One-shot layout listener used after a configuration change. It pushes the video view's new size
 * to the parent layout and passes the configuration on to the view.
 */
package com.hpplay.sdk.sink.business;

import android.content.res.Configuration;
import android.view.ViewTreeObserver;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final Configuration newConfig;
    final PlayController playController;

    GlobalLayoutListener(PlayController controller, Configuration configuration) {
        this.playController = controller;
        this.newConfig = configuration;
    }

    public void onGlobalLayout() {
        SinkLog.i("PlayController", "onGlobalLayout");
        // It unregisters itself at once, so later layout passes do not repeat the work.
        this.playController.mVideoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // Only a real size change counts. If the width and height equal the stored values, the
        // configuration is not forwarded.
        if (this.playController.mVideoView.getWidth() != this.playController.mVideoViewWidth || this.playController.mVideoView.getHeight() != this.playController.mVideoViewHeight) {
            this.playController.mVideoViewWidth = this.playController.mVideoView.getWidth();
            this.playController.mVideoViewHeight = this.playController.mVideoView.getHeight();
            // The stored size is updated first, so the next comparison uses these values.
            this.playController.mVideoView.setParentLayoutParams(this.playController.mVideoViewWidth, this.playController.mVideoViewHeight);
            this.playController.mVideoView.onConfigurationChanged(this.newConfig);
        }
    }
}
