/*
 * Passes the angle and horizontal scale of a finished rotation to TCLVideoAnimation.onAnimateEnd;
 * scaleY, width and height go only into the log. Android calls onAnimationEnd after a cancel as
 * well, so a cancelled rotation is also ended through this path.
 */
package com.hpplay.sdk.sink.custom.rotate.tcl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Ends a video rotation through TCLVideoAnimation.onAnimateEnd.
 */
class RotateAnimatorListener2 extends AnimatorListenerAdapter {
    private final TCLVideoAnimation animation;
    private final double angle;
    private final double scaleX;
    private final double scaleY;
    private final double width;
    private final double height;

    RotateAnimatorListener2(TCLVideoAnimation animation, double angle, double scaleX, double scaleY, double width, double height) {
        this.animation = animation;
        this.angle = angle;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.width = width;
        this.height = height;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        SinkLog.i("TCLVideoAnimation", "onAnimationEnd " + scaleX + "/" + scaleY + " " + width + "/" + height);
        animation.onAnimateEnd(angle, scaleX);
    }
}
