/*
 * Wraps either a property Animator or a view tween Animation behind one type and forwards
 * duration, interpolator and delay to whichever is set, with the Animator taking precedence.
 */
package com.hpplay.sdk.sink.util.anim;

import android.animation.Animator;
import android.view.animation.Interpolator;

public class Animation {
    //至少有一个不为空
    public Animator animator;
    public android.view.animation.Animation animation;

    public void setDuration(int duration) {
        if (animator != null) {
            animator.setDuration(duration);
        } else if (animation != null) {
            animation.setDuration(duration);
        }
    }

    public void setInterpolator(Interpolator interpolator) {
        if (animator != null) {
            animator.setInterpolator(interpolator);
        } else if (animation != null) {
            animation.setInterpolator(interpolator);
        }
    }

    /**
     * A delay maps to setStartDelay on an Animator but to setStartOffset on a tween. With neither
     * field set, this setter and the others do nothing.
     */
    public void setDelay(int delay) {
        if (animator != null) {
            animator.setStartDelay(delay);
        } else if (animation != null) {
            animation.setStartOffset(delay);
        }
    }
}
