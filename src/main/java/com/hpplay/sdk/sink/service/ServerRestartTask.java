/*
 * Wraps NetworkReceiver.restartServerIfNecessaryInSubThread as a Runnable. The restartIfNecessary
 * flag is captured at construction and passed on unchanged whenever the task runs.
 */
package com.hpplay.sdk.sink.service;

class ServerRestartTask implements Runnable {

    final NetworkReceiver networkReceiver;
    final boolean restartIfNecessary;

    ServerRestartTask(NetworkReceiver receiver, boolean restartIfNecessary) {
        this.networkReceiver = receiver;
        this.restartIfNecessary = restartIfNecessary;
    }

    @Override
    public void run() {
        networkReceiver.restartServerIfNecessaryInSubThread(restartIfNecessary);
    }

}
