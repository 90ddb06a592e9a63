/*
 * Runs NetCodeCreator's main-thread messages: 1 requests a fresh code, 2 runs a periodic check,
 * and 3 sends the HTTP request.
 */
package com.hpplay.sdk.sink.pincode;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class NetCodeCallback implements Handler.Callback {
    final NetCodeCreator creator;

    NetCodeCallback(NetCodeCreator creator) {
        this.creator = creator;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                SinkLog.i("NetCodeCreator", "WHAT_REFRESH");
                creator.createPinCode(creator.context, creator.port);
                break;
            case 2:
                SinkLog.i("NetCodeCreator", "WHAT_CHECK_REFRESH");
                // The check re-posts itself every five minutes, so the loop runs until release
                // clears all messages.
                creator.checkPinCode();
                creator.handler.removeMessages(2);
                creator.handler.sendMessageDelayed(creator.handler.obtainMessage(2), 5 * 60 * 1000);
                break;
            case 3:
                SinkLog.i("NetCodeCreator", "WHAT_REQUEST_CODE");
                creator.requestPinCode();
                break;
        }

        // Returning false lets the Handler's own handleMessage also run.
        return false;
    }
}
