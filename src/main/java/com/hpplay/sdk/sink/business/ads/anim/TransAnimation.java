/*
 * Builds a single 500 ms vertical slide from one translationY value to another that slows as it
 * arrives.
 */
package com.hpplay.sdk.sink.business.ads.anim;

import android.view.animation.DecelerateInterpolator;

import com.hpplay.sdk.sink.util.anim.AnimationBuilder;

/**
 * Translation动画
 */
public class TransAnimation {

    public static AnimationBuilder getAnimation(float from, float to) {
        return AnimationBuilder.newInstance()
                .transY(from, to).setDuration(500).setInterpolator(new DecelerateInterpolator());
    }
}
