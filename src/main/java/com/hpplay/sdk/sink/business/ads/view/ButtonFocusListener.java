/*
 * Swaps a button's background between BackADView's normal and focus drawables whenever its focus
 * changes. The focus drawable is built on the first event and stored back in the view, so both
 * buttons share one instance.
 */
package com.hpplay.sdk.sink.business.ads.view;

import android.graphics.Color;
import android.view.View;

import com.hpplay.sdk.sink.util.DrawableUtil;
import com.hpplay.sdk.sink.util.SinkUtils;

class ButtonFocusListener implements View.OnFocusChangeListener {
    final BackADView backView;

    ButtonFocusListener(BackADView backView) {
        this.backView = backView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (backView.focusBackground == null) {
            backView.focusBackground = DrawableUtil.createStrokeRoundRect(SinkUtils.scale(48), Color.parseColor("#00bbff"), 2, Color.WHITE);
        }
        SinkUtils.setBackground(v, hasFocus ? backView.focusBackground : backView.normalBackground);
    }
}
