/*
 * Focus listener for BackADView's buttons that shows the focus background on the focused button
 * and restores the normal background when focus leaves.
 */
package com.hpplay.sdk.sink.business.ads.view;

import android.graphics.Color;
import android.view.View;

import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Utils;

class BackFocusListener implements View.OnFocusChangeListener {
    final BackADView backView;

    BackFocusListener(BackADView backView) {
        this.backView = backView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Built on the first focus change and cached on the view, so both buttons share one
        // drawable.
        if (backView.focusBackground == null) {
            backView.focusBackground = DrawableUtils.createDrawable(Utils.getRelativeWidth(48), Color.parseColor("#00bbff"), 2, Color.WHITE);
        }
        Utils.setBackgroundDrawable(v, hasFocus ? backView.focusBackground : backView.normalBackground);
    }
}
