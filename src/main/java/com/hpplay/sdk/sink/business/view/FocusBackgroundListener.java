/*
 * Repaints a view's background on every focus change. The drawable comes from
 * DrawableUtils.getRelativeBgDrawable, with one color string when the view is focused and another
 * when it is not.
 */
package com.hpplay.sdk.sink.business.view;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Utils;

class FocusBackgroundListener implements View.OnFocusChangeListener {
    final PreemptDeviceManagerView deviceView;

    FocusBackgroundListener(PreemptDeviceManagerView preemptDeviceManagerView) {
        this.deviceView = preemptDeviceManagerView;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The first argument, 4, is the same in both states; only the color string changes.
        Drawable drawable = DrawableUtils.getRelativeBgDrawable(
            4, hasFocus ? "#11B9F7" : "#80ffffff");
        Utils.setBackgroundDrawable(view, drawable);
    }
}
