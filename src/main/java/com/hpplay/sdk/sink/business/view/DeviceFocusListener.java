/*
 * Gives a view a background drawable whose color depends on whether the view holds focus, so focus
 * changes show on screen.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;

import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Utils;

class DeviceFocusListener implements View.OnFocusChangeListener {
    private final PreemptDeviceManagerView deviceView;

    DeviceFocusListener(PreemptDeviceManagerView deviceView) {
        this.deviceView = deviceView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The unfocused string concatenates to "#80ffffff", an ARGB value with a 0x80 alpha byte,
        // so unfocused views get half-transparent white.
        Utils.setBackgroundDrawable(v,
                DrawableUtils.getRelativeBgDrawable(4, hasFocus ? "#FE475D" : "#80" + "ffffff"));
    }
}
