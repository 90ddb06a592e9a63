package com.hpplay.sdk.sink.telecontrol;

/**
 * Posted by TelecontrolServer.scheduleSync: pushes the play state to the clients once the player
 * has settled.
 */
class DelayedSyncTask implements Runnable {
    final TelecontrolServer server;

    DelayedSyncTask(TelecontrolServer server) {
        this.server = server;
    }

    @Override
    public void run() {
        server.syncPlayState();
    }
}
