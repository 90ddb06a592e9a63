package com.hpplay.sdk.sink.custom.rotate.tcl;

import android.view.ViewTreeObserver;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * After a rotation on a portrait screen, waits for the next layout of the surface and puts the
 * rotate view back at its target Y. It runs once per registration.
 */
class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final TCLVideoAnimation animation;

    GlobalLayoutListener(TCLVideoAnimation animation) {
        this.animation = animation;
    }

    @Override
    public void onGlobalLayout() {
        if (animation.mSurfaceView != null) {
            animation.mSurfaceView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        if (animation.mRotateView != null) {
            SinkLog.i("TCLVideoAnimation", "onGlobalLayout targetY:" + animation.mTargetY);
            animation.mRotateView.setY((float) animation.mTargetY);
        }
    }
}
