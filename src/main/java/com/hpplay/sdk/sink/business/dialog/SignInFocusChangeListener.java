/*
 * Restyles the sign-in row of UsbAuthDialog when its button gains or loses focus. It swaps the
 * prompt text, the colors of the dialog's mBottomRightButton and that button's left margin.
 */
package com.hpplay.sdk.sink.business.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

class SignInFocusChangeListener implements View.OnFocusChangeListener {
    final UsbAuthDialog dialog;
    final TextView signInText;
    final LinearLayout.LayoutParams signInParams;

    SignInFocusChangeListener(UsbAuthDialog usbAuthDialog, TextView textView, LinearLayout.LayoutParams layoutParams) {
        this.dialog = usbAuthDialog;
        this.signInText = textView;
        this.signInParams = layoutParams;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        String text;
        int textColor, bgColor, marginLeft;
        // When focused, the prompt loses its comma and the button becomes white on blue with a
        // margin of 20. When unfocused, the comma returns and the button is blue on transparent
        // with the built margin of 3.
        if (hasFocus) {
            text = Resource.getString("existing_accounts");
            textColor = Color.WHITE;
            bgColor = Color.parseColor("#397EFF");
            marginLeft = 20;
        } else {
            text = Resource.getString("existing_accounts") + ",";
            textColor = Color.parseColor("#397EFF");
            bgColor = Color.parseColor("#00000000");
            marginLeft = 3;
        }
        signInText.setText(text);
        dialog.mBottomRightButton.setTextColor(textColor);
        dialog.mBottomRightButton.setBackgroundColor(bgColor);
        signInParams.leftMargin = Utils.getRelativeWidth(marginLeft);
        // The shared params object is changed in place and set again so the new margin takes
        // effect.
        dialog.mBottomRightButton.setLayoutParams(signInParams);
    }
}
