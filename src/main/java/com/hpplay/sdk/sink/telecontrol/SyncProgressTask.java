/*
 * Once a second, asks the server's callback to fill a progress bean and sends it to every type-1
 * client, stopping when the server stops or has no clients.
 */
package com.hpplay.sdk.sink.telecontrol;

import com.hpplay.sdk.sink.feature.telecontrol.TelecontrolBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.Arrays;
import java.util.Map;

class SyncProgressTask implements Runnable {
    final TelecontrolServer server;

    SyncProgressTask(TelecontrolServer server) {
        this.server = server;
    }

    @Override
    public void run() {
        // Exits at once if started before any client has joined.
        while (server.running.get()) {
            if (server.clients.size() == 0) {
                break;
            }
            try {
                Thread.sleep(1000);
                if (server.callback != null) {
                    // 24: get progress
                    TelecontrolBean device = server.buildBean(24);
                    // Whatever the callback writes into device.out decides what is sent; a null
                    // out sends nothing.
                    server.callback.onExecuteAction(device);
                    if (device.out != null) {
                        // Only a positive first value is sent; a non-numeric one throws and is
                        // caught below.
                        if (Integer.parseInt(device.out[0]) > 0) {
                            for (Map.Entry<Integer, TelecontrolClient> entry : server.clients.entrySet()) {
                                if (entry.getValue().type == 1) {
                                    SinkLog.i("Telecontrol", "syncProgress msgType: "
                                            + device.msgType + " -- sendType: "
                                            + device.sendType + " -- device.out: "
                                            + Arrays.toString(device.out));
                                    server.sendBean(entry.getValue().socket, device);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Failures are logged and the loop keeps polling.
                SinkLog.w("Telecontrol", e);
            }
        }
    }
}
