/*
 * Reads one client socket in a loop while the server runs, calling parseData on each pass and
 * pausing 5 ms between passes. When the socket is closed or not connected, its entry is removed
 * from the clients map, which is keyed by the socket's hashCode, and the loop ends.
 */
package com.hpplay.sdk.sink.telecontrol;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.net.Socket;

class SocketReadTask implements Runnable {
    final TelecontrolServer server;
    final Socket socket;

    SocketReadTask(TelecontrolServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    @Override
    public void run() {
        while (server.running.get()) {
            if (socket != null) {
                if (socket.isConnected()) {
                    if (!socket.isClosed()) {
                        server.parseData(socket);
                        try {
                            // The short sleep keeps the loop from spinning; an interrupt is only
                            // logged and reading continues.
                            Thread.sleep(5);
                        } catch (Exception e) {
                            SinkLog.w("Telecontrol", e);
                        }
                    } else {
                        if (server.clients.containsKey(socket.hashCode())) {
                            server.clients.remove(socket.hashCode());
                        }
                        break;
                    }
                } else {
                    if (server.clients.containsKey(socket.hashCode())) {
                        server.clients.remove(socket.hashCode());
                    }
                    break;
                }
            } else {
                break;
            }
        }
    }
}
