/*
 * Highlights a settings-menu row on focus. Gain applies the owner's shared border drawable and
 * marks the row selected; loss clears both. The row always animates between 1.05 and 1.0 scale.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.hpplay.sdk.sink.util.SinkUtils;

class SetMenuFocusListener implements View.OnFocusChangeListener {

    final SetMenuLayout owner;

    SetMenuFocusListener(SetMenuLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Because of the casts, this listener must only be set on SetMenuView rows.
        if (hasFocus) {
            SinkUtils.setViewBackground(view, owner.background);
            ((SetMenuView) view).setItemSelected(true);
        } else {
            view.setBackgroundColor(0x00000000);
            ((SetMenuView) view).setItemSelected(false);
        }
        float scale = hasFocus ? 1.05f : 1.0f;
        view.animate().scaleX(scale).scaleY(scale).setInterpolator(new OvershootInterpolator()).
                start();
    }
}
