/*
 * Handles the messages of MonitorView's handler on the main thread. Message 1 starts an async
 * device-info task whose result comes back on the main thread; message 2 blanks the stutter label.
 */
package com.hpplay.sdk.sink.business.monitor;

import android.os.Handler;
import android.os.Message;

import com.hpplay.common.asyncmanager.AsyncManager;

class MonitorMessageCallback implements Handler.Callback {

    final MonitorView monitorView;

    MonitorMessageCallback(MonitorView monitorView) {
        this.monitorView = monitorView;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                // Skips the refresh after release(), which nulls the view's handler.
                if (monitorView.cpuText != null && monitorView.handler != null) {
                    AsyncManager.getInstance().exeCallableOnMainCallback(
                            "devInf", new DeviceInfoCallable( this),
                            new DeviceInfoResultCallback( this));
                }
            }
            break;
            case 2: {
                if (monitorView.stutterText != null) {
                    monitorView.stutterText.setText("");
                }
            }
            break;
        }
        // Returning false lets the Handler's own handleMessage run for these messages as well.
        return false;
    }

}
