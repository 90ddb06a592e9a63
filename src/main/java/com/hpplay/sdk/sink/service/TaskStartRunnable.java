/*
 * Runnable that starts the daemon business of the manager's ServerBusiness when run.
 */
package com.hpplay.sdk.sink.service;

class TaskStartRunnable implements Runnable {
    final ServerTaskManager manager;

    TaskStartRunnable(ServerTaskManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.serverBusiness.startDaemonBusiness();
    }
}
