/*
 * Animator listener that copies each animated value into the target view's layout height, making
 * the view grow or shrink as the animation runs. The animator must produce Integer values, or the
 * cast throws, and the target must already have layout params. A null target makes every update a
 * no-op.
 */
package com.hpplay.sdk.sink.business.view;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

class TipHeightUpdater implements ValueAnimator.AnimatorUpdateListener {
    final MirrorTipView tipView;
    final View target;

    TipHeightUpdater(MirrorTipView mtv, View v) {
        tipView = mtv;
        target = v;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        if (target != null) {
            int height = (Integer) animator.getAnimatedValue();
            ViewGroup.LayoutParams params = target.getLayoutParams();
            params.height = height;
            target.setLayoutParams(params);
        }
    }
}
