/*
 * Opens the control server's socket and runs its accept loop on the calling thread. If the
 * requested port is taken, it makes up to ten attempts on a random free port, reports the chosen
 * port through the callback and accepts there. The server is closed in every case once the task
 * ends.
 */
package com.hpplay.sdk.sink.telecontrol;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.net.BindException;
import java.net.ServerSocket;
import java.net.SocketException;

class ServerStartTask implements Runnable {
    final TelecontrolServer server;
    final int port;


    ServerStartTask(TelecontrolServer server, int port) {
        this.server = server;
        this.port = port;
    }

    @Override
    public void run() {
        try {
            try {
                server.bindServer(port);
                server.acceptLoop();
            } catch (BindException e) {
                SinkLog.w("Telecontrol", "startControl port is already bind! port = " + port);
                // Each attempt first checks isStopped so a stop request ends the retries; a
                // failure inside acceptLoop also lands in the catch below and counts as one of the
                // ten attempts.
                for (int i = 0; i < 10; i++) {
                    if (server.isStopped()) {
                        return;
                    }
                    try {
                        server.serverSocket = new ServerSocket(0);
                        SinkLog.i("Telecontrol", "startControl random port is : " + server.serverSocket.getLocalPort());
                        if (server.callback != null) {
                            server.callback.onChangeServerPort(server.serverSocket.getLocalPort());
                        }
                        server.acceptLoop();
                        return;
                    } catch (Exception e2) {
                        SinkLog.w("Telecontrol", "startControl rebind port is error!");
                    }
                }
            } catch (SocketException e) {
                SinkLog.w("Telecontrol", "startControl SocketException socket is error!");
            } catch (Exception e) {
                SinkLog.w("Telecontrol", e);
            }
        } finally {
            server.closeServer();
        }
    }
}
