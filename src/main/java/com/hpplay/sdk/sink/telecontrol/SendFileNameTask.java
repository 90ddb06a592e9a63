/*
 * Sends a file name to connected clients. It builds a bean of message type 17 through the server,
 * sets the name as the single output value, and sends it over the socket of each registered client
 * whose type is 1.
 */
package com.hpplay.sdk.sink.telecontrol;

import com.hpplay.sdk.sink.feature.telecontrol.TelecontrolBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.Arrays;
import java.util.Map;

class SendFileNameTask implements Runnable {
    final TelecontrolServer manager;
    final String fileName;

    SendFileNameTask(TelecontrolServer manager, String fileName) {
        this.manager = manager;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        TelecontrolBean bean = manager.createBean(17);
        bean.out = new String[]{fileName};
        SinkLog.i("Telecontrol", "sendFileName device.out:" + Arrays.toString(bean.out));
        if (bean.out != null && bean.out.length > 0) {
            for (Map.Entry<Integer, ClientEntry> entry : manager.clients.entrySet()) {
                // Clients of any other type are skipped and never receive the name.
                if (entry.getValue().type == 1) {
                    SinkLog.i("Telecontrol", "sendFileName msgType: " + bean.msgType + " -- sendType: " + bean.sendType + " -- device.out: " + Arrays.toString(bean.out));
                    manager.sendData(entry.getValue().socket, bean);
                }
            }
        }
    }
}
