/*
 * Builds a scale animation on both axes that pops out and then shrinks back.
 */
package com.hpplay.sdk.sink.business.ads.anim;

import android.view.animation.OvershootInterpolator;

import com.hpplay.sdk.sink.util.anim.AnimationBuilder;

/**
 * 缩放动画
 */
public class ScaleAnimation {

    /**
     * Both axes overshoot from 'from' to 'to' over 450 ms, then return over 450 ms delayed by
     * duration minus 450; with duration 3000 the shrink runs from 2550 to 3000.
     */
    public static AnimationBuilder getAnimation(float from, float to, int duration) {
        return AnimationBuilder.newInstance()
                .scaleX(from, to).setDuration(450).setInterpolator(new OvershootInterpolator())
                .scaleY(from, to).setDuration(450).setInterpolator(new OvershootInterpolator())
                .scaleX(to, from).setDuration(450).setInterpolator(new OvershootInterpolator()).setDelay(duration - 450)
                .scaleY(to, from).setDuration(450).setInterpolator(new OvershootInterpolator()).setDelay(duration - 450);
    }
}
