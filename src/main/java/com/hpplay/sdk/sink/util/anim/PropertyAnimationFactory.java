/*
 * Builds Animation wrappers around ObjectAnimators and starts them on a view. Each getter names a
 * View property, and once animate attaches a target, ObjectAnimator drives that property through
 * the view's matching setter, such as setAlpha or setTranslationX.
 */
package com.hpplay.sdk.sink.util.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PropertyAnimationFactory extends AnimationFactory {

    private final String TAG = "PropertyAnimationFactory";

    /**
     * Requires p.animator to be set, so a tween-only wrapper cannot be started here. The target is
     * bound only at start time.
     */
    @Override
    public void animate(final View view, Animation p) {
        p.animator.setTarget(view);
        p.animator.start();
    }

    /**
     * Wrappers without an Animator are skipped, and the rest start at the same moment. setTarget
     * on the set passes the view to each child, and each child keeps its own duration, delay and
     * interpolator.
     */
    @Override
    public void animate(View view, List<Animation> animationList) {
        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> tmpAnimatorList = new ArrayList<>();
        for (Animation p : animationList) {
            if (null != p.animator) {
                tmpAnimatorList.add(p.animator);
            }
        }
        animatorSet.playTogether(tmpAnimatorList);
        animatorSet.setTarget(view);
        animatorSet.start();
    }

    @Override
    public Animation getAlphaAnimation(float start, float end) {
        return createAnimation("alpha", start, end);
    }

    @Override
    public Animation getScaleXAnimation(float start, float end) {
        return createAnimation("scaleX", start, end);
    }

    @Override
    public Animation getScaleYAnimation(float start, float end) {
        return createAnimation("scaleY", start, end);
    }

    @Override
    public Animation getTransXAnimation(float start, float end) {
        ObjectAnimator objectAnimator = new ObjectAnimator();
        objectAnimator.setPropertyName("translationX");
        objectAnimator.setFloatValues(start, end);
        Animation p = new Animation();
        p.animator = objectAnimator;
        return createAnimation("translationX", start, end);
    }

    @Override
    public Animation getTransYAnimation(float start, float end) {
        return createAnimation("translationY", start, end);
    }


    /**
     * No duration is set here, so the animator keeps its default until the builder's setDuration
     * changes it.
     */
    private Animation createAnimation(String propertyName, float start, float end) {
        ObjectAnimator objectAnimator = new ObjectAnimator();
        objectAnimator.setPropertyName(propertyName);
        objectAnimator.setFloatValues(start, end);
        Animation p = new Animation();
        p.animator = objectAnimator;
        return p;
    }
}
