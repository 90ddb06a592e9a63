/*
 * Runnable that starts the server through NetworkReceiver's mServerTaskManager and then connects
 * PublicCastClient, in that order.
 */
package com.hpplay.sdk.sink.service;

import com.hpplay.sdk.sink.cloud.PublicCastClient;

class StartServerTask implements Runnable {
    StartServerTask(NetworkReceiver receiver) {
        this.receiver = receiver;
    }

    final NetworkReceiver receiver;

    @Override
    public void run() {
        receiver.mServerTaskManager.startServer();
        PublicCastClient.getInstance().connect();
    }
}
