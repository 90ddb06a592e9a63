/*
 * Services one client socket. It calls parseData every 5 ms until the server stops or the socket
 * is found disconnected or closed. At that point it removes the client, keyed by the socket's
 * hashCode, from the server's map and exits.
 */
package com.hpplay.sdk.sink.telecontrol;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.net.Socket;

class SocketWatcher implements Runnable {
    final TelecontrolServer server;
    final Socket socket;

    SocketWatcher(TelecontrolServer telecontrol, Socket socket) {
        this.server = telecontrol;
        this.socket = socket;
    }

    @Override
    public void run() {
        while (server.running.get() && socket != null) {
            // The checks only run between calls to parseData. A disconnect is detected after the
            // current parse returns.
            if (!socket.isConnected()) {
                if (server.clients.containsKey(socket.hashCode())) {
                    server.clients.remove(socket.hashCode());
                }
                return;
            }
            if (socket.isClosed()) {
                if (server.clients.containsKey(socket.hashCode())) {
                    server.clients.remove(socket.hashCode());
                }
                return;
            }
            // The socket is read on this thread, so each connected client ties up its own thread.
            server.parseData(socket);
            try {
                Thread.sleep(5);
            } catch (Exception e) {
                SinkLog.w("Telecontrol", e);
            }
        }
    }
}
