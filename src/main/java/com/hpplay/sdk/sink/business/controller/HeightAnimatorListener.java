/*
 * Animates the height of a menu row's inner scroll view. On each frame it writes the animated
 * value into that view's height and can scroll the menu so the view sits near the menu's middle.
 * If the menu's selection has moved to another row, it cancels the animation and removes its
 * update listeners.
 */
package com.hpplay.sdk.sink.business.controller;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class HeightAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final MenuItemView item;
    final ValueAnimator animator;
    final ViewGroup.LayoutParams layoutParams;
    final boolean centerOnScroll;

    HeightAnimatorListener(MenuItemView item, ValueAnimator animator, ViewGroup.LayoutParams layoutParams, boolean centerOnScroll) {
        this.item = item;
        this.animator = animator;
        this.layoutParams = layoutParams;
        this.centerOnScroll = centerOnScroll;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // This is checked on every frame, so a row that is deselected mid-animation stops changing
        // height.
        if (item.menuView.selectedIndex != item.getIndex()) {
            animator.cancel();
            animator.removeAllUpdateListeners();
            return;
        }
        layoutParams.height = (int) valueAnimator.getAnimatedValue();
        item.scrollView.setLayoutParams(layoutParams);
        if (centerOnScroll) {
            // The scroll target is the row's top, plus the inner view's offset, minus half the
            // menu height. For example, a row at 300 with offset 40 in a menu 400 tall gives
            // scrollTo(0, 140).
            item.menuView.scrollTo(0, (int) (item.getY() + item.scrollView.getY() - item.menuView.getHeight() / 2));
        }

    }
}
