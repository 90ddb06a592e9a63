/*
 * Runs one outgoing message. It asks the server to build a bean for msgType and lets the server's
 * callback fill in the reply fields. It then sends the bean to every connected client whose type
 * is 1. Nothing is sent when there is no callback, or when the callback leaves out null or empty.
 */
package com.hpplay.sdk.sink.telecontrol;

import com.hpplay.sdk.sink.feature.telecontrol.TelecontrolBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.Arrays;
import java.util.Map;

class SendDataTask implements Runnable {
    final TelecontrolServer server;
    final int msgType;

    SendDataTask(TelecontrolServer server, int msgType) {
        this.server = server;
        this.msgType = msgType;
    }

    @Override
    public void run() {
        TelecontrolBean device = server.buildBean(msgType);
        // The return value of onExecuteAction is ignored; only the fields it sets on device are
        // sent.
        if (server.callback != null) {
            server.callback.onExecuteAction(device);
            if (device.out != null) {
                if (device.out.length > 0) {
                    for (Map.Entry<Integer, TelecontrolClient> entry : server.clients.entrySet()) {
                        if (entry.getValue().type == 1) {
                            SinkLog.i("Telecontrol", "sendDataForMsgType msgType: "
                                    + device.msgType + " -- sendType: "
                                    + device.sendType + " -- device.out: "
                                    + Arrays.toString(device.out));
                            server.sendBean(entry.getValue().socket, device);
                        }
                    }
                }
            }
        }
    }
}
