/*
 * When a row gains focus, this marks it selected and gives it the layout's mFocusDrawable; when it
 * loses focus, both are cleared. It then animates the row's scale to 1.05, or back to 1.0, with an
 * overshoot. The casts require every view it is attached to to be a SetMenuView.
 */
package com.hpplay.sdk.sink.business.view;

import android.graphics.Color;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.hpplay.sdk.sink.util.Utils;

class SetMenuFocusListener implements View.OnFocusChangeListener {
    final SetMenuLayout layout;

    SetMenuFocusListener(SetMenuLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            Utils.setBackgroundDrawable(v, layout.mFocusDrawable);
            ((SetMenuView) v).select(true);
        } else {
            v.setBackgroundColor(Color.TRANSPARENT);
            ((SetMenuView) v).select(false);
        }
        float scale = hasFocus ? 1.05f : 1.0f;
        v.animate().scaleX(scale).scaleY(scale).setInterpolator(new OvershootInterpolator()).start();
    }
}
