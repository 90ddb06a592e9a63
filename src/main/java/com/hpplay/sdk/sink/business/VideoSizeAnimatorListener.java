/*
 * Resizes a view on each animation frame. The animated value is used as the width, and the height
 * is derived to keep the starting aspect ratio.
 */
package com.hpplay.sdk.sink.business;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.hpplay.sdk.sink.business.player.AbsPlayerView;

class VideoSizeAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final PlayController playController;
    final int startHeight;
    final int startWidth;
    final View view;

    VideoSizeAnimatorListener(PlayController controller, int startHeight, int startWidth, View targetView) {
        this.playController = controller;
        this.startHeight = startHeight;
        this.startWidth = startWidth;
        this.view = targetView;
    }

    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int intValue = ((Integer) valueAnimator.getAnimatedValue()).intValue();
        // Height scales with width by startHeight/startWidth in integer math. A 1920x1080 start at
        // value 960 gives 1080*960/1920 = 540. A startWidth of zero throws ArithmeticException.
        int height = (this.startHeight * intValue) / this.startWidth;
        ViewGroup.LayoutParams layoutParams = this.view.getLayoutParams();
        layoutParams.width = intValue;
        layoutParams.height = height;
        // The layout params object is changed in place, so requestLayout is needed for the new
        // size to take effect.
        this.view.requestLayout();
        View playerView = this.view;
        // Player views also get the new size pushed to their parent layout, and their display is
        // reset.
        if (playerView != null && (playerView instanceof AbsPlayerView)) {
            ((AbsPlayerView) playerView).setParentLayoutParams(layoutParams.width, layoutParams.height);
            ((AbsPlayerView) this.view).setDisplay();
        }
    }
}
