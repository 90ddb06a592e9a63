/*
 * Abstract contract for building wrappers that take one view property from a start value to an end
 * value, and for starting one wrapper or a list of them on a view.
 */
package com.hpplay.sdk.sink.util.anim;

import android.view.View;

import java.util.List;

public abstract class AnimationFactory {

    public abstract void animate(View view, Animation p);

    public abstract void animate(View view, List<Animation> animationList);

    public abstract Animation getAlphaAnimation(float start, float end);

    public abstract Animation getScaleXAnimation(float start, float end);

    public abstract Animation getScaleYAnimation(float start, float end);

    public abstract Animation getTransXAnimation(float start, float end);

    public abstract Animation getTransYAnimation(float start, float end);
}
