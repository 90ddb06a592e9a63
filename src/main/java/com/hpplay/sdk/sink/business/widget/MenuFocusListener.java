/*
 * Focus handler for PlayerMenu entries. When an entry gains focus, it gives menu.iconView the
 * focused background, gives the focused view the click background and may click it. When focus is
 * lost, it restores the icon's normal background and clears the view's background. It reads
 * PlayerMenu's fields directly, so those must be set before focus events arrive.
 */
package com.hpplay.sdk.sink.business.widget;

import android.graphics.Color;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.util.Utils;

class MenuFocusListener implements View.OnFocusChangeListener {
    final PlayerMenu menu;

    MenuFocusListener(PlayerMenu playerMenu) {
        this.menu = playerMenu;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        float scale;
        if (hasFocus) {
            Utils.setBackgroundDrawable(this.menu.iconView, this.menu.focusedBackground);
            Utils.setBackgroundDrawable(v, this.menu.clickBackground);
            // In touch mode with no controller, focusing an entry clicks it at once.
            if (this.menu.clickInTouch && this.menu.controller == null) {
                v.performClick();
            }
            if (this.menu.controller != null) {
                this.menu.controller.onSubMenuFocusChange();
                // With a controller present and clickInTouch set, the click runs once,
                // after onSubMenuFocusChange.
                if (this.menu.clickInTouch) {
                    v.performClick();
                }
            }
        } else {
            Utils.setBackgroundDrawable(this.menu.iconView, this.menu.normalBackground);
            v.setBackgroundColor(Color.TRANSPARENT);
        }
        // Unless the Feature check returns true, focus scales the view to 1.05 with an overshoot,
        // and losing focus scales it back to 1.0.
        if (!Feature.isHisense()) {
            if (hasFocus) {
                scale = 1.05f;
            } else {
                scale = 1.0f;
            }
            v.animate().scaleX(scale).scaleY(scale).setInterpolator(new OvershootInterpolator()).start();
        }
    }
}
