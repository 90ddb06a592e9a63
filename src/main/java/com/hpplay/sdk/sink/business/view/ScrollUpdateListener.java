/*
 * Scrolls a ScrollView vertically to each integer value of an animator, keeping x at 0.
 * FocusScrollRunnable drives it from the current scrollY to its target over 200 ms.
 */
package com.hpplay.sdk.sink.business.view;

import android.animation.ValueAnimator;
import android.widget.ScrollView;

class ScrollUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final FocusScrollRunnable scrollTask;
    final ScrollView scrollView;

    ScrollUpdateListener(FocusScrollRunnable focusScrollRunnable, ScrollView scrollView) {
        this.scrollTask = focusScrollRunnable;
        this.scrollView = scrollView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        int scrollY = (Integer) animator.getAnimatedValue();
        this.scrollView.scrollTo(0, scrollY);
    }
}
