/*
 * Handles messages on the controller's main-looper handler: 1 stamps adStartTime with the current
 * time, 2 resets it to 0, and 3 sends the custom monitor report for position arg1 and custom index
 * arg2.
 */
package com.hpplay.sdk.sink.business.ads.controller.postad;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

// VideoPostADController.java内使用的回掉类
class PostADHandlerCallback implements Handler.Callback {
    final VideoPostADController controller;

    PostADHandlerCallback(VideoPostADController controller) {
        this.controller = controller;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg == null) {
            return false;
        }
        SinkLog.i("VideoPostAD_BasePostADController", "handleMessage what:" + msg.what);
        switch (msg.what) {
            case 1:
                controller.adStartTime = System.currentTimeMillis();
                break;
            case 2:
                controller.adStartTime = 0;
                break;
            case 3:
                controller.exeMonitorCustomReport(msg.arg1, msg.arg2);
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
