/*
 * Gives a row the layout's mFocusDrawable when it gains focus and tells
 * mSubMenuFocusChangeListener, if one is set, that focus has moved. A row that loses focus gets a
 * transparent background.
 */
package com.hpplay.sdk.sink.business.view;

import android.graphics.Color;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.util.Utils;

class SetHarassFocusListener implements View.OnFocusChangeListener {
    final SetHarassLayout layout;

    SetHarassFocusListener(SetHarassLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            Utils.setBackgroundDrawable(v, layout.mFocusDrawable);
            if (layout.mSubMenuFocusChangeListener != null) {
                layout.mSubMenuFocusChangeListener.onSubMenuFocusChange();
            }
        } else {
            v.setBackgroundColor(Color.TRANSPARENT);
        }
        // The scale animation runs only when this Feature check returns false: a focused row grows
        // to 1.05 with an overshoot, and an unfocused row goes back to 1.0.
        if (!Feature.isHisense()) {
            float scale = hasFocus ? 1.05f : 1.0f;
            v.animate().scaleX(scale).scaleY(scale).setInterpolator(new OvershootInterpolator()).start();
        }
    }
}
