/*
 * Builds a horizontal slide-in, slide-out and fade animation for a scrolling image.
 */
package com.hpplay.sdk.sink.business.ads.anim;

import android.view.animation.DecelerateInterpolator;

import com.hpplay.sdk.sink.util.anim.AnimationBuilder;

/**
 * 图片滚动动画
 */
public class MarqueeAnimation {

    /**
     * The slide-in takes 1500 ms. The 700 ms slide-out is delayed by duration minus 700, so it
     * ends at duration, where a 1200 ms fade begins; with 5000 it slides out from 4300 to 5000 and
     * fades until 6200.
     */
    public static AnimationBuilder getAnimation(float start, float mid, float end, int duration) {
        return AnimationBuilder.newInstance()
                .transX(start, mid).setDuration(1500).setInterpolator(new DecelerateInterpolator())
                .transX(mid, end).setDuration(700).setInterpolator(new DecelerateInterpolator()).setDelay(duration - 700)
                .alpha(1, 0).setDuration(1200).setDelay(duration);
    }

}
