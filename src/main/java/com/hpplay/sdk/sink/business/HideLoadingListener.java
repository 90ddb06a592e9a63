/*
 * Listens to an animation and, once it ends, sets the business entity's loading view to GONE if
 * the entity has one at that moment; the start, cancel and repeat callbacks do nothing.
 */
package com.hpplay.sdk.sink.business;

import android.animation.Animator;
import android.view.View;

class HideLoadingListener implements Animator.AnimatorListener {
    /**
     * Queried only at animation end, so a loading view swapped in during the animation is the one
     * hidden.
     */
    final BusinessEntity businessEntity;

    HideLoadingListener(BusinessEntity businessEntity) {
        this.businessEntity = businessEntity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Hides the view only when the fade ends; a cancelled animation leaves its visibility
        // unchanged.
        if (businessEntity.getLoadingView() != null) {
            businessEntity.getLoadingView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
