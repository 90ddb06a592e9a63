/*
 * Handles the delayed message that EpControlManager posts: message 1 carries a key in obj, which
 * is handed to the protocol manager's controller as stop(key, true).
 */
package com.hpplay.sdk.sink.business;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class EpControlCallback implements Handler.Callback {
    final EpControlManager manager;

    EpControlCallback(EpControlManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // A message without a key is dropped, since stop() needs the key taken from obj.
                if (msg.obj == null) {
                    SinkLog.w("EPControl", "handleMessage invalid msg obj");
                    return false;
                }
                SinkLog.i("EPControl", "handleMessage here");
                String validityKey = msg.obj.toString();
                if (manager.pm != null && manager.pm.controller != null) {
                    manager.pm.controller.stop(validityKey, true);
                }
                break;
            default:
                break;
        }
        // Always false, so the Handler may still process the message itself.
        return false;
    }
}
