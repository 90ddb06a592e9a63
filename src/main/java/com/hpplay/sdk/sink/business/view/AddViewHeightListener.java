/*
 * Applies each integer value of an animator as one view's height, which drives the grow-in of a
 * cell inserted by AddPreemptViewRunnable.
 */
package com.hpplay.sdk.sink.business.view;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

class AddViewHeightListener implements ValueAnimator.AnimatorUpdateListener {
    final AddPreemptViewRunnable addTask;
    final ViewGroup.LayoutParams params;
    final View view;

    AddViewHeightListener(AddPreemptViewRunnable addPreemptViewRunnable, ViewGroup.LayoutParams layoutParams
        , View view) {
        this.addTask = addPreemptViewRunnable;
        this.params = layoutParams;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // Changing the field alone does not resize the view; passing the params back through
        // setLayoutParams requests the new layout.
        this.params.height = (Integer) animator.getAnimatedValue();
        this.view.setLayoutParams(this.params);
    }
}
