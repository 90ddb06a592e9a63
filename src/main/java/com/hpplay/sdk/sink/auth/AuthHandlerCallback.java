/*
 * Logs each message delivered to the manager's main-thread handler, with an extra line for code 1.
 * Because it returns false, the Handler's own handleMessage still runs afterwards.
 */
package com.hpplay.sdk.sink.auth;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.rights.EnterpriseAuthManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class AuthHandlerCallback implements Handler.Callback {
    final EnterpriseAuthManager manager;

    AuthHandlerCallback(EnterpriseAuthManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean handleMessage(Message msg) {
        SinkLog.i("EnterpriseAuthManager", "handleMessage msg.what " + msg.what);
        switch (msg.what) {
            case 1:
                SinkLog.i("EnterpriseAuthManager", "handleMessage,ehid encrypt fail");
                break;
        }

        return false;
    }
}
