/*
 * Styles a menu row as focus moves. On gain it applies the owner's image background and notifies
 * the sub-menu listener; on loss it clears the background to transparent.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.hpplay.sdk.sink.config.Feature;
import com.hpplay.sdk.sink.util.SinkUtils;

class SetHarassFocusListener implements View.OnFocusChangeListener {

    final SetHarassLayout owner;

    SetHarassFocusListener(SetHarassLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            SinkUtils.setViewBackground(view, owner.imageUrl);
            if (owner.subMenuListener != null) {
                owner.subMenuListener.onSubMenuFocusChange();
            }
        } else {
            view.setBackgroundColor(0x00000000);
        }
        // Scaling runs on both gain and loss so the row returns to 1.0; with animations disabled,
        // no scaling happens at all.
        if (!Feature.isAnimationDisabled()) {
            float scale = hasFocus ? 1.05f : 1.0f;
            view.animate().scaleX(scale).scaleY(scale).setInterpolator(
                    new OvershootInterpolator()).
                    start();
        }
    }
}
