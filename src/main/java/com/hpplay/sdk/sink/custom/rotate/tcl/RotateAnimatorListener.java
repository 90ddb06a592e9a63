/*
 * Hands the target scale to TCLImageAnimation.resetRotation when a rotation animator stops.
 * Rotation, width and height are kept only for the log line. As Android calls onAnimationEnd after
 * a cancel too, the reset also runs for a cancelled rotation.
 */
package com.hpplay.sdk.sink.custom.rotate.tcl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Ends an image rotation: once the screen has turned, the view is set upright again.
 */
class RotateAnimatorListener extends AnimatorListenerAdapter {
    private final TCLImageAnimation animation;
    private final double rotation;
    private final double scaleX;
    private final double scaleY;
    private final double width;
    private final double height;

    RotateAnimatorListener(TCLImageAnimation animation, double rotation, double scaleX, double scaleY, double width, double height) {
        this.animation = animation;
        this.rotation = rotation;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.width = width;
        this.height = height;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        SinkLog.i("TCLImageAnimation", "animateEnd " + rotation + " " + scaleX + "/" + scaleY + " " + width + "/" + height);
        animation.resetRotation(scaleX, scaleY);
    }
}
