/*
 * Drives the height animation that expands a selected menu group's second-level row. On each frame
 * it applies the animated height to the row. For groups near the list's top or bottom it also
 * scrolls the list so the row stays centred. If another group becomes selected during the
 * animation, it stops itself.
 */
package com.hpplay.sdk.sink.business.controller;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class MenuExpandListener implements ValueAnimator.AnimatorUpdateListener {
    final MenuItemGroup owner;
    final ValueAnimator animator;
    final ViewGroup.LayoutParams params;
    final boolean isEdge;

    MenuExpandListener(MenuItemGroup owner, ValueAnimator animator, ViewGroup.LayoutParams params, boolean isEdge) {
        this.owner = owner;
        this.animator = animator;
        this.params = params;
        this.isEdge = isEdge;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Checked on every frame, so a fast selection change cancels this group's expansion rather
        // than letting two groups grow at once.
        if (owner.menuListView.selectedIndex != owner.getIndex()) {
            animator.cancel();
            animator.removeAllUpdateListeners();
            return;
        }
        params.height = (Integer) animation.getAnimatedValue();
        owner.scrollView.setLayoutParams(params);
        if (isEdge) {
            // 展开到中心的位置
            int pos = (int) (owner.getY() + owner.scrollView.getY() - owner.menuListView.getHeight() / 2);
            owner.menuListView.scrollTo(0, pos);
        }
    }
}
