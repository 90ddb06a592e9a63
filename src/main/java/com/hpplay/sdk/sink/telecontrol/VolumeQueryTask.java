/*
 * Asks the server to send message type 14 when run; sendMessageType does the actual sending.
 */
package com.hpplay.sdk.sink.telecontrol;

class VolumeQueryTask implements Runnable {
    final TelecontrolServer server;

    VolumeQueryTask(TelecontrolServer server) {
        this.server = server;
    }

    @Override
    public void run() {
        // 14: get volume
        server.sendMessageType(14);
    }
}
