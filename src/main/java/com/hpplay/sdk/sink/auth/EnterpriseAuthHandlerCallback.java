/*
 * Main-thread Handler callback for EnterpriseAuthManager that only logs incoming messages, with an
 * extra log line for what == 1. It returns false, so the Handler's own handleMessage still runs
 * afterwards.
 */
package com.hpplay.sdk.sink.auth;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class EnterpriseAuthHandlerCallback implements Handler.Callback {
    final EnterpriseAuthManager manager;

    EnterpriseAuthHandlerCallback(EnterpriseAuthManager manager) {
        this.manager = manager;
    }


    @Override
    public boolean handleMessage(Message message) {
        SinkLog.i("EnterpriseAuthManager", "handleMessage msg.what " + message.what);
        switch (message.what) {
            case 1:
                SinkLog.i("EnterpriseAuthManager", "handleMessage,ehid encrypt fail");
                break;
        }
        return false;
    }
}
