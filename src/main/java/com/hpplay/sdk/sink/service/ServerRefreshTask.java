/*
 * Starts the server through the receiver's ServerTaskManager and then connects the public cast
 * client, in that order.
 */
package com.hpplay.sdk.sink.service;

import com.hpplay.sdk.sink.cloud.PublicCastClient;

class ServerRefreshTask implements Runnable {

    final NetworkReceiver networkReceiver;

    ServerRefreshTask(NetworkReceiver receiver) {
        this.networkReceiver = receiver;
    }

    @Override
    public void run() {
        networkReceiver.mServerTaskManager.startServer();
        PublicCastClient.getInstance().connect();
    }

}
