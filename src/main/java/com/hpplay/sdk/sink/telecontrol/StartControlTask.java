/*
 * Starts the control server on a background thread. It binds the configured port, notifies the
 * listener, then stays in acceptData. If the port is taken, it makes up to ten tries on a
 * system-chosen port and reports each new port through onChangeServerPort. resetServer always runs
 * on the way out.
 */
package com.hpplay.sdk.sink.telecontrol;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.net.BindException;
import java.net.ServerSocket;
import java.net.SocketException;

class StartControlTask implements Runnable {
    final TelecontrolServer server;
    final int port;

    StartControlTask(TelecontrolServer telecontrol, int port) {
        this.server = telecontrol;
        this.port = port;
    }

    @Override
    public void run() {
        try {
            int bindCount = 0;
            try {
                server.createServerSocket(port);
                if (server.listener != null) {
                    server.listener.onStartControlFinish();
                }
                server.acceptData();
                // The task returns once acceptData returns. The finally block still resets the
                // server.
                return;
            } catch (BindException e) {
                SinkLog.w("Telecontrol", "startControl port is already bind! port = " + port);
                //if port bind fail, then use random port.
                while (bindCount < 10) {
                    // Stops retrying if a client has already stopped the server.
                    if (server.isStoppedByClient()) {
                        return;
                    }
                    try {
                        // Port 0 lets the operating system pick a free port. That port is then
                        // reported to the listener.
                        server.serverSocket = new ServerSocket(0);
                        SinkLog.i("Telecontrol", "startControl random port is : " + server.serverSocket.getLocalPort());
                        if (server.listener != null) {
                            server.listener.onChangeServerPort(server.serverSocket.getLocalPort());
                        }
                        server.acceptData();
                    } catch (Exception e1) {
                        SinkLog.w("Telecontrol", "startControl rebind port is error!");
                        bindCount++;
                        continue;
                    }
                    break;
                }
                // In the random-port path, this notice is reached only after acceptData returns or
                // after ten failures.
                if (server.listener != null) {
                    server.listener.onStartControlFinish();
                }
                return;
            } catch (SocketException e) {
                SinkLog.w("Telecontrol", "startControl SocketException socket is error!");
            } catch (Exception e) {
                SinkLog.w("Telecontrol", e);
            }
        } finally {
            server.resetServer();
        }
        // This line is reached only after a SocketException or another exception, once resetServer
        // has already run.
        if (server.listener != null) {
            server.listener.onStartControlFinish();
        }
    }
}
