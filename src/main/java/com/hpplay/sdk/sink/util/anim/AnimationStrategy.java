/*
 * Subclasses AnimationFactory and forwards every call unchanged to an inner factory, so
 * AnimationBuilder deals with one type whatever kind of animation is produced. Wrappers from the
 * getters must be started through the same inner factory's animate, because each factory reads
 * only its own field of Animation.
 */
package com.hpplay.sdk.sink.util.anim;

import android.view.View;

import java.util.List;

public class AnimationStrategy extends AnimationFactory {

    private static final String TAG = "AnimationStrategy";
    private AnimationFactory mAnimationFactory;

    /**
     * The inner factory is fixed to the property-animator kind, so every wrapper built through
     * this class carries an Animator and no tween.
     */
    public AnimationStrategy() {
        mAnimationFactory = new PropertyAnimationFactory();
    }

    @Override
    public void animate(View view, Animation p) {
        mAnimationFactory.animate(view, p);
    }

    @Override
    public void animate(View view, List<Animation> animationList) {
        mAnimationFactory.animate(view, animationList);
    }

    @Override
    public Animation getAlphaAnimation(float start, float end) {
        return mAnimationFactory.getAlphaAnimation(start, end);
    }

    @Override
    public Animation getScaleXAnimation(float start, float end) {
        return mAnimationFactory.getScaleXAnimation(start, end);
    }

    @Override
    public Animation getScaleYAnimation(float start, float end) {
        return mAnimationFactory.getScaleYAnimation(start, end);
    }

    @Override
    public Animation getTransXAnimation(float start, float end) {
        return mAnimationFactory.getTransXAnimation(start, end);
    }

    @Override
    public Animation getTransYAnimation(float start, float end) {
        return mAnimationFactory.getTransYAnimation(start, end);
    }
}
