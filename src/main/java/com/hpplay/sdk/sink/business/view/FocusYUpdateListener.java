/*
 * Moves one view vertically to each value of a float animator. FocusScrollRunnable uses it to
 * slide moveView to its new y over 200 ms.
 */
package com.hpplay.sdk.sink.business.view;

import android.animation.ValueAnimator;
import android.view.View;

class FocusYUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final FocusScrollRunnable scrollTask;
    final View view;

    FocusYUpdateListener(FocusScrollRunnable focusScrollRunnable, View view) {
        this.scrollTask = focusScrollRunnable;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator anim) {
        float y = (Float) anim.getAnimatedValue();
        this.view.setY(y);
        if (this.scrollTask.hasFocus) {
        }
    }
}
