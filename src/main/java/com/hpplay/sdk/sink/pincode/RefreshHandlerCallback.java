/*
 * Dispatches NetPinCodeCreator's handler messages: 1 re-creates the code through the two-second
 * delayed request, 2 runs checkPinCode and re-arms itself every five minutes, and 3 sends the
 * request. Returning false lets the Handler's own handleMessage run as well.
 */
package com.hpplay.sdk.sink.pincode;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class RefreshHandlerCallback implements Handler.Callback {
    final NetPinCodeCreator owner;

    RefreshHandlerCallback(NetPinCodeCreator owner) {
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                SinkLog.i("NetCodeCreator", "WHAT_REFRESH");
                owner.createPinCode(owner.context, owner.port);
                break;
            }
            case 2: {
                SinkLog.i("NetCodeCreator", "WHAT_CHECK_REFRESH");
                owner.checkPinCode();
                // Removing before re-adding keeps a single pending check, even if checkPinCode has
                // just called createPinCode.
                owner.handler.removeMessages(2);
                owner.handler.sendMessageDelayed(owner.handler.obtainMessage(2),
                        5 * 60 * 1000);
                break;
            }
            case 3: {
                SinkLog.i("NetCodeCreator", "WHAT_REQUEST_CODE");
                owner.requestPinCode();
                break;
            }
        }
        return false;
    }
}
