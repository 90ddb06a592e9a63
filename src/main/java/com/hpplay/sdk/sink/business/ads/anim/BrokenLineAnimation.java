/*
 * Builds a two-leg path animation for a corner badge that bends at a midpoint.
 */
package com.hpplay.sdk.sink.business.ads.anim;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.hpplay.sdk.sink.util.anim.AnimationBuilder;

/**
 * 角标折线动画
 */
public class BrokenLineAnimation {

    /**
     * Index 0 of each array is x and index 1 is y. Both axes run from start to mid in 200 ms,
     * decelerating. They then run from mid to end in 200 ms, accelerating, with a 200 ms delay so
     * the second leg follows the first.
     */
    public static AnimationBuilder getAnimation(float[] start, float[] mid, float[] end) {
        return AnimationBuilder.newInstance()
                .transX(start[0], mid[0]).setDuration(200).setInterpolator(new DecelerateInterpolator())
                .transY(start[1], mid[1]).setDuration(200).setInterpolator(new DecelerateInterpolator())
                .transX(mid[0], end[0]).setDuration(200).setInterpolator(new AccelerateInterpolator()).setDelay(200)
                .transY(mid[1], end[1]).setDuration(200).setInterpolator(new AccelerateInterpolator()).setDelay(200);
    }
}
