/*
 * Removes the BaseToastView once its animation stops, whether it ran to the end or was cancelled,
 * so an interrupted animation never leaves the toast on screen.
 */
package com.hpplay.sdk.sink.business.view;

import android.animation.Animator;

class ToastAnimatorListener implements Animator.AnimatorListener {
    final BaseToastView toast;

    ToastAnimatorListener(BaseToastView baseToastView) {
        toast = baseToastView;
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        toast.removeSelf();
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        toast.removeSelf();
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
