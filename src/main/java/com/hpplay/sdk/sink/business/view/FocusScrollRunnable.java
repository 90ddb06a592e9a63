/*
 * Runs after a cell gains or loses focus and brings the screen in line with it. It aligns both
 * arrow views with the cell and animates the enclosing ScrollView so the cell sits near the
 * middle. It moves the first child of the ScrollView's parent (moveView) along with the cell. It
 * also updates shared state on the device view: the list indicator, header text, selected index,
 * changed flag and switch container. The removing flag stays set for the 200 ms the animations
 * take, so PreemptRowKeyListener ignores keys until ClearAnimatingDelayedRunnable clears it.
 */
package com.hpplay.sdk.sink.business.view;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

class FocusScrollRunnable implements Runnable {
    final PreemptFocusChangeListener focusListener;
    final View view;
    final boolean hasFocus;

    FocusScrollRunnable(PreemptFocusChangeListener preemptFocusChangeListener, View view, boolean hasFocus) {
        this.focusListener = preemptFocusChangeListener;
        this.view = view;
        this.hasFocus = hasFocus;
    }

    @Override
    public void run() {
        if (this.focusListener.deviceView.leftArrowView != null) {
            // The arrow y is the cell top, plus 35 relative units, plus half the cell height,
            // minus half the arrow height. For example, cell y 100, 35 units, cell height 80 and
            // arrow height 20 give 100 + 35 + 40 - 10 = 165.
            this.focusListener.deviceView.leftArrowView.setY(this.view.getY() + Utils.getRelativeWidth(35) + (this.view.getHeight() / 2) - (this.focusListener.deviceView.leftArrowView.getHeight() / 2));
        }
        this.focusListener.deviceView.rightArrowView.setY(this.view.getY() + Utils.getRelativeWidth(35) + (this.view.getHeight() / 2) - (this.focusListener.deviceView.rightArrowView.getHeight() / 2));
        LinearLayout parentLayout = (LinearLayout) this.view.getParent();
        // A cell already removed from its row has no parent, so only the arrows move.
        if (parentLayout != null) {
            // This assumes the nesting cell, then LinearLayout, then ScrollView, then ViewGroup;
            // any other nesting throws ClassCastException.
            ScrollView scrollView = (ScrollView) parentLayout.getParent();
            ViewGroup topView = (ViewGroup) scrollView.getParent();
            View moveView = topView.getChildAt(0);
            // The target scroll puts the cell half a viewport below the top and is clamped at 0.
            // For a 600 px ScrollView, cell y 900 gives 600 and cell y 200 gives 0.
            int targetScrollY = (int) Math.max(0.0f, this.view.getY() - scrollView.getHeight() / 2);
            ValueAnimator scrollAnimator = ValueAnimator.ofInt(scrollView.getScrollY(), targetScrollY);
            scrollAnimator.setDuration(200);
            scrollAnimator.addUpdateListener(new ScrollUpdateListener(this, scrollView));
            scrollAnimator.start();
            float arrowTargetY;
            // When the content below targetScrollY is shorter than the viewport, moveView's y is
            // measured from the bottom instead. For example, content 1000, cell y 900, target 600
            // and viewport 600: 400 < 600, so y = 600 - (1000 - 900) = 500.
            if (parentLayout.getHeight() - targetScrollY < scrollView.getHeight()) {
                arrowTargetY = (float) scrollView.getHeight() - (parentLayout.getHeight() - this.view.getY());
            } else {
                arrowTargetY = this.view.getY() - targetScrollY;
            }
            // A visible moveView slides over 200 ms; a hidden one jumps straight to its target.
            if (moveView.getVisibility() == View.VISIBLE) {
                ValueAnimator yAnimator = ValueAnimator.ofFloat(moveView.getY(), arrowTargetY);
                yAnimator.addUpdateListener(new FocusYUpdateListener(this, moveView));
                yAnimator.setDuration(200);
                yAnimator.start();
            } else {
                moveView.setY(arrowTargetY);
            }
            this.focusListener.deviceView.removing = true;
            this.view.postDelayed(new ClearAnimatingDelayedRunnable(this), 200);
            // The indicator codes match PreemptDeviceKeyListener's list types: 1 for allow, 3 for
            // no-allow, 2 for reject.
            if (this.view.getParent() == this.focusListener.deviceView.allowListLayout) {
                this.focusListener.deviceView.updateModeIndicator(1);
            } else if (this.view.getParent() == this.focusListener.deviceView.noAllowListLayout) {
                this.focusListener.deviceView.updateModeIndicator(3);
            } else if (this.view.getParent() == this.focusListener.deviceView.rejectListLayout) {
                this.focusListener.deviceView.updateModeIndicator(2);
            }
            // On focus loss the text is left unchanged. On focus gain, a cell whose tag contains
            // "title" shows switch_list and any other cell shows trans_list.
            if (this.hasFocus) {
                if (this.view.getTag() == null || !this.view.getTag().toString().contains("title")) {
                    this.focusListener.deviceView.switchListText.setText(Resource.getString("trans_list"));
                } else {
                    this.focusListener.deviceView.switchListText.setText(Resource.getString("switch_list"));
                }
            }
            this.focusListener.deviceView.selectedIndex = parentLayout.indexOfChild(this.view);
            // changed is true only when the focused cell is the last child, for example index 4 of
            // 5.
            this.focusListener.deviceView.changed = this.focusListener.deviceView.selectedIndex == parentLayout.getChildCount() - 1;
            // When switchState is 1, gaining focus toggles the switch.
            if (this.focusListener.deviceView.switchState == 1 && this.hasFocus) {
                this.focusListener.deviceView.toggleSwitch();
            }
            this.focusListener.deviceView.switchContainer = this.view;
            // Clearing touchDisabled makes PreemptFocusChangeListener post the next run with no
            // delay.
            this.focusListener.deviceView.touchDisabled = false;
        }
    }
}
