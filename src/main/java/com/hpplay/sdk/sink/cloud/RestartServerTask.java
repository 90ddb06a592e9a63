/*
 * Restarts the server by stopping it, pausing, and starting it again. The sleep blocks whichever
 * thread runs the task.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

final class RestartServerTask implements Runnable {
    @Override
    public void run() {
        ServerTaskManager.getInstance().stopServer();
        try {
            // Waits 2000 ms between stop and start. If the sleep is interrupted, it logs and still
            // starts the server.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            SinkLog.w("SDKConfig",e);
        }
        ServerTaskManager.getInstance().startServer();
    }
}
