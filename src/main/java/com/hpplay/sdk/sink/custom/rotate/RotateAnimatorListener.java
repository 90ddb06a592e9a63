/*
 * Only logs, under the UsbAnimation tag, the UsbAnimation it was built with, and changes no state;
 * since an Android Animator calls onAnimationEnd after onAnimationCancel, a cancelled rotation
 * logs both lines.
 */
package com.hpplay.sdk.sink.custom.rotate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Logs where a USB rotation ends or is cancelled.
 */
class RotateAnimatorListener extends AnimatorListenerAdapter {
    private static final String TAG = "UsbAnimation";
    private final UsbAnimation animation;

    RotateAnimatorListener(UsbAnimation animation) {
        this.animation = animation;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        SinkLog.i(TAG, "rotate cancel " + animation);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        SinkLog.i(TAG, "rotate end " + animation);
    }
}
