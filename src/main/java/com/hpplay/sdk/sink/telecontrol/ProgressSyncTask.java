/*
 * Pushes playback progress to connected clients. Once a second, for as long as the server is
 * running and has at least one client, it asks the listener to handle a progress query (type 24).
 * It then sends the result to every client whose type is 1.
 */
package com.hpplay.sdk.sink.telecontrol;

import com.hpplay.sdk.sink.feature.telecontrol.TelecontrolBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.Arrays;
import java.util.Map;

class ProgressSyncTask implements Runnable {
    final TelecontrolServer server;

    ProgressSyncTask(TelecontrolServer telecontrol) {
        this.server = telecontrol;
    }

    @Override
    public void run() {
        // The loop ends once the client map is empty, so a new client needs a new task to get
        // updates again.
        while (server.running.get() && server.clients.size() != 0) {
            try {
                Thread.sleep(1000);
                if (server.listener == null) {
                    continue;
                }
                TelecontrolBean device = server.createBean(24);
                server.listener.onExecuteAction(device);
                // out[0] is the duration. Nothing is sent when there is no player, or when the
                // duration is 0 or less. A non-numeric value throws and is caught below.
                if (device.out == null || Integer.parseInt(device.out[0]) <= 0) {
                    continue;
                }
                for (Map.Entry<Integer, ClientEntry> item : server.clients.entrySet()) {
                    if (item.getValue().type == 1) {
                        SinkLog.i("Telecontrol", "syncProgress msgType: " + device.msgType + " -- sendType: " + device.sendType + " -- device.out: " + Arrays.toString(device.out));
                        server.sendData(item.getValue().socket, device);
                    }
                }
            } catch (Exception e) {
                SinkLog.w("Telecontrol", e);
            }
        }
    }
}
