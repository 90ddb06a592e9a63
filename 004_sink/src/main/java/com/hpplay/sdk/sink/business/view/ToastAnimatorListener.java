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
        toast.removeFromParent();
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        toast.removeFromParent();
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
