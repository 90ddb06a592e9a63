/*
 * Builds Animation wrappers around view tween animations and starts a single one through the view
 * itself. Tween animations change how the view is drawn, not its property values. Each scale or
 * translate getter keeps the other axis fixed.
 */
package com.hpplay.sdk.sink.util.anim;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.util.List;

public class TweenAnimationFactory extends AnimationFactory {


    @Override
    public void animate(View view, Animation p) {
        // Requires p.animation to be set, and a wrapper from the property factory has none.
        view.startAnimation(p.animation);
    }

    @Override
    public void animate(View view, List<Animation> animationList) {
        //do nothing
    }

    @Override
    public Animation getAlphaAnimation(float start, float end) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(start, end);
        Animation p = new Animation();
        p.animation = alphaAnimation;
        return p;
    }

    @Override
    public Animation getScaleXAnimation(float start, float end) {
        // The Y range 1f to 1f leaves the height unscaled. With this constructor the pivot is the
        // view's top-left corner, so scaling from 1 to 0.5 shrinks the view toward its left edge.
        ScaleAnimation scaleAnimation = new ScaleAnimation(start, end, 1f, 1f);
        Animation p = new Animation();
        p.animation = scaleAnimation;
        return p;
    }

    @Override
    public Animation getScaleYAnimation(float start, float end) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1f, start, end);
        Animation p = new Animation();
        p.animation = scaleAnimation;
        return p;
    }

    @Override
    public Animation getTransXAnimation(float start, float end) {
        // Deltas are in pixels relative to the view's laid-out position, and Y stays at 0.
        TranslateAnimation translateAnimation = new TranslateAnimation(start, end, 0f, 0f);
        Animation p = new Animation();
        p.animation = translateAnimation;
        return p;
    }

    @Override
    public Animation getTransYAnimation(float start, float end) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f, start, end);
        Animation p = new Animation();
        p.animation = translateAnimation;
        return p;
    }
}
