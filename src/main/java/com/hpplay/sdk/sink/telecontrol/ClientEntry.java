package com.hpplay.sdk.sink.telecontrol;

import java.net.Socket;

/**
 * One remote-control client connected to TelecontrolServer. A client of type 1 gets the pushed
 * play state; state turns 1 once it has sent a message.
 */
class ClientEntry {
    final Socket socket;
    int type = 1;
    int state;

    ClientEntry(Socket socket) {
        this.socket = socket;
    }
}
