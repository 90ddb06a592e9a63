/*
 * Runnable that defers NetworkReceiver.restartServerIfNecessaryInSubThread, passing the flag
 * captured when it was built, so the call can be posted to another thread or handler.
 */
package com.hpplay.sdk.sink.service;

class RestartServerTask implements Runnable {
    final NetworkReceiver receiver;
    final boolean inSubThread;

    RestartServerTask(NetworkReceiver receiver, boolean inSubThread) {
        this.receiver = receiver;
        this.inSubThread = inSubThread;
    }

    @Override
    public void run() {
        receiver.restartServerIfNecessaryInSubThread(inSubThread);
    }
}
