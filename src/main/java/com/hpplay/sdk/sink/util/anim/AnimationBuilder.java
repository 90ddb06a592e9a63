/*
 * Fluent builder that collects animations for one view and starts them. Each property call asks
 * the strategy for a new Animation and appends it, and setDuration, setDelay and setInterpolator
 * then tune only the last one appended, so each must follow the property it modifies. start plays
 * one animation directly or runs all of them at once.
 */
package com.hpplay.sdk.sink.util.anim;

import android.view.View;
import android.view.animation.Interpolator;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

public class AnimationBuilder {

    private final String TAG = "AnimationBuilder";
    private View mTarget;
    /**
     * Kept in call order, and the tail element is the one the setters modify.
     */
    private List<Animation> mAnimationList;
    private AnimationStrategy mAnimationStrategy;

    /**
     * Private, so instances come only from newInstance.
     */
    private AnimationBuilder() {
        mAnimationList = new ArrayList<>();
        mAnimationStrategy = new AnimationStrategy();
    }

    public static AnimationBuilder newInstance() {
        return new AnimationBuilder();
    }

    public AnimationBuilder with(View target) {
        mTarget = target;
        return this;
    }

    public AnimationBuilder transX(float start, float des) {
        Animation animation = mAnimationStrategy.getTransXAnimation(start, des);
        mAnimationList.add(animation);
        return this;
    }

    public AnimationBuilder transY(float start, float des) {
        Animation animation = mAnimationStrategy.getTransYAnimation(start, des);
        mAnimationList.add(animation);
        return this;
    }

    public AnimationBuilder alpha(float start, float des) {
        Animation animation = mAnimationStrategy.getAlphaAnimation(start, des);
        mAnimationList.add(animation);
        return this;
    }

    public AnimationBuilder scaleX(float start, float des) {
        Animation animation = mAnimationStrategy.getScaleXAnimation(start, des);
        mAnimationList.add(animation);
        return this;
    }

    public AnimationBuilder scaleY(float start, float des) {
        Animation animation = mAnimationStrategy.getScaleYAnimation(start, des);
        mAnimationList.add(animation);
        return this;
    }

    /**
     * On an empty list the index is -1 and get throws, so a property method must be called first.
     * In transX(0, 100).setDuration(300).alpha(0, 1), only the translation gets 300 ms.
     */
    public AnimationBuilder setDuration(int duration) {
        Animation animation = mAnimationList.get(mAnimationList.size() - 1);
        animation.setDuration(duration);
        return this;
    }

    public AnimationBuilder setDelay(int delay) {
        Animation animation = mAnimationList.get(mAnimationList.size() - 1);
        animation.setDelay(delay);
        return this;
    }

    public AnimationBuilder setInterpolator(Interpolator interpolator) {
        Animation animation = mAnimationList.get(mAnimationList.size() - 1);
        animation.setInterpolator(interpolator);
        return this;
    }

    /**
     * A single entry is started on its own, two or more run together, and an empty list only logs.
     * The list is kept afterwards, so calling start again starts the same entries again on the
     * view given to with.
     */
    public void start() {
        if (mAnimationList.size() == 1) {
            mAnimationStrategy.animate(mTarget, mAnimationList.get(0));
        } else if (mAnimationList.size() > 1) {
            mAnimationStrategy.animate(mTarget, mAnimationList);
        } else {
            SinkLog.i(TAG, "start ignore, there has no valid animation");
        }
    }
}
