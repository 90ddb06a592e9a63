/*
 * Sets a target view's height to each integer value of an animator. Because the same params object
 * is reused, every frame resizes the view.
 */
package com.hpplay.sdk.sink.business.view;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final PreemptDeviceManagerView deviceView;
    final ViewGroup.LayoutParams params;
    final View target;

    HeightUpdateListener(PreemptDeviceManagerView preemptDeviceManagerView, ViewGroup.LayoutParams layoutParams
        , View view) {
        this.deviceView = preemptDeviceManagerView;
        this.params = layoutParams;
        this.target = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // The params are changed in place and passed back, since setting the height alone triggers
        // no layout. For example, an animator from 80 to 1 shrinks the view frame by frame.
        this.params.height = (Integer) animator.getAnimatedValue();
        this.target.setLayoutParams(this.params);
    }
}
