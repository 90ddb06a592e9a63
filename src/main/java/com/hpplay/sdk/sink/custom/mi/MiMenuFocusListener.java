/*
 * Highlights the focused menu item. On focus gain the item gets the controller's focus drawable,
 * switches to its selected state, scales to 105% and is recorded as firstItemView. On focus loss
 * it goes transparent, deselects and scales back to 100%.
 */
package com.hpplay.sdk.sink.custom.mi;

import android.graphics.Color;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.hpplay.sdk.sink.business.view.SetMenuView;
import com.hpplay.sdk.sink.util.Utils;

class MiMenuFocusListener implements View.OnFocusChangeListener {


    private final MiMenuController menuController;

    MiMenuFocusListener(MiMenuController menuController) {
        this.menuController = menuController;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            Utils.setBackgroundDrawable(view, menuController.focusDrawable);
            // This is overwritten on every focus gain, so it ends up holding the most recently
            // focused item.
            menuController.firstItemView = view;
            SetMenuView setMenuView = (SetMenuView) view;
            setMenuView.select(true);
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
            SetMenuView setMenuView = (SetMenuView) view;
            setMenuView.select(false);
        }
        float scale = hasFocus ? 1.05f : 1;
        // The overshoot interpolator makes the scale go slightly past its target before settling.
        view.animate().scaleX(scale).scaleY(scale)
                .setInterpolator(new OvershootInterpolator())
                .start();
    }

}
