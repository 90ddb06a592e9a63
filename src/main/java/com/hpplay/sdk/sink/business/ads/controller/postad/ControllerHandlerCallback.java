/*
 * Handles messages posted to the ad controller's handler: message 1 stamps adStartTime with the
 * current time, 2 resets it to 0, and 3 sends a delayed custom monitor report, with arg1 as the ad
 * position and arg2 as the custom monitor index.
 */
package com.hpplay.sdk.sink.business.ads.controller.postad;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class ControllerHandlerCallback implements Handler.Callback {
    private final VideoPostADController control;

    ControllerHandlerCallback(VideoPostADController controller) {
        this.control = controller;
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message == null) return false;
        SinkLog.i("VideoPostAD_BasePostADController", "handleMessage what:" + message.what);
        switch (message.what) {
            case 1:
                control.adStartTime = System.currentTimeMillis();
                break;
            case 2:
                control.adStartTime = 0;
                break;
            case 3:
                control.exeMonitorCustomReport(message.arg1, message.arg2);
                break;
        }
        // Always returning false lets the handler's own handleMessage run after this callback.
        return false;
    }
}
