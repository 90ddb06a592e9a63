/*
 * Pushes a film name to clients without asking the callback. It builds a bean for message type 17,
 * puts the given name as the only element of out, and sends it to every client whose type is 1.
 */
package com.hpplay.sdk.sink.telecontrol;

import com.hpplay.sdk.sink.feature.telecontrol.TelecontrolBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.Arrays;
import java.util.Map;

class SendFileNameTask implements Runnable {
    final TelecontrolServer server;
    final String fileName;

    SendFileNameTask(TelecontrolServer server, String fileName) {
        this.server = server;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        // 17: get film name
        TelecontrolBean device = server.buildBean(17);

        // out is assigned right here, so the null and length checks below always pass; a null
        // fileName still goes out as a one-element array holding null.
        device.out = new String[]{fileName};
        SinkLog.w("Telecontrol", "sendFileName device.out:" + Arrays.toString(device.out));
        if (device.out != null) {
            if (device.out.length > 0) {
                for (Map.Entry<Integer, TelecontrolClient> entry : server.clients.entrySet()) {
                    if (entry.getValue().type == 1) {
                        SinkLog.i("Telecontrol", "sendFileName msgType: "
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
