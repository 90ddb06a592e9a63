/*
 * Runs one request and reply round for a message type: the server builds a bean, the listener
 * fills its out array, and that same bean is then written to each client entry whose type is 1.
 */
package com.hpplay.sdk.sink.telecontrol;

import com.hpplay.sdk.sink.feature.telecontrol.TelecontrolBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.Arrays;
import java.util.Map;

/**
 * Builds one message of msgType and sends the listener's reply to every type 1 client.
 */
class SendDataTask implements Runnable {
    final TelecontrolServer server;
    final int msgType;

    SendDataTask(TelecontrolServer telecontrol, int msgType) {
        this.server = telecontrol;
        this.msgType = msgType;
    }

    @Override
    public void run() {
        // The bean is built before the listener check, so without a listener it is dropped and
        // nothing is sent.
        TelecontrolBean device = server.createBean(msgType);
        if (server.listener == null) {
            return;
        }
        server.listener.onExecuteAction(device);
        // An empty or null reply means nothing to send.
        if (device.out == null || device.out.length <= 0) {
            return;
        }
        for (Map.Entry<Integer, ClientEntry> item : server.clients.entrySet()) {
            if (item.getValue().type == 1) {
                SinkLog.i("Telecontrol", "sendDataForMsgType msgType: " + device.msgType + " -- sendType: " + device.sendType + " -- device.out: " + Arrays.toString(device.out));
                // Each matching client gets the same bean instance.
                server.sendData(item.getValue().socket, device);
            }
        }
    }
}
