/*
 * Sends the delayed handler messages from ScaleTipView to its hide and fade methods. Codes 2, 1
 * and 3 must match MSG_HIDE_SCALE_TEXT, MSG_HIDE_MARK and MSG_FADE_BIG_LOCK in that class.
 */
package com.hpplay.sdk.sink.custom.hisense;

import android.os.Handler;
import android.os.Message;

class ScaleTipMessageCallback implements Handler.Callback {
    final ScaleTipView tipView;

    ScaleTipMessageCallback(ScaleTipView tipView) {
        this.tipView = tipView;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // hide scale text
            case 2:
                tipView.hideScaleText();
                break;
            // hide mark view
            case 1:
                tipView.hideMark();
                break;
            // fade out big lock icon
            case 3:
                tipView.startBigLockFade();
                break;
            default:
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, as Android's
        // Handler.Callback contract defines.
        return false;
    }
}
