/*
 * Restarts the server by stopping it, waiting two seconds and starting it again; the sleep blocks
 * whichever thread runs it.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class ServerRestartRunnable implements Runnable {

    private final AuthSdkManager mgr;

    ServerRestartRunnable(AuthSdkManager mgr) {
        this.mgr = mgr;
    }

    @Override
    public void run() {
        ServerTaskManager.getInstance().stopServer();
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            SinkLog.w("AuthSDK", e);
        }
        ServerTaskManager.getInstance().startServer();
    }
}
