/*
 * Runnable that hands the needRestart flag, captured at construction, to
 * NetworkReceiver.restartServerIfNecessaryInSubThread when it runs.
 */
package com.hpplay.sdk.sink.service;

class RestartServerTask implements Runnable {
    final boolean needRestart;
    final NetworkReceiver receiver;

    RestartServerTask(NetworkReceiver receiver, boolean needRestart) {
        this.needRestart = needRestart;
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.restartServerIfNecessaryInSubThread(needRestart);
    }
}
