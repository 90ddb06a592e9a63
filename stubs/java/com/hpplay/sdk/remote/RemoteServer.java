// Stand-in for the remote-input library (com.hpplay.sdk.remote, not in the tree): a TCP server that
// senders acting as a remote connect to. It binds the asked port (any free port when that one is
// taken), reports the port it got, and serves each connection until the sender closes it.
package com.hpplay.sdk.remote;

import android.util.Log;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class RemoteServer {
    private static final String TAG = "RemoteServer";
    private ServerSocket serverSocket;
    private OnRemoteListener listener;

    public void setOnRemoteListener(OnRemoteListener listener) {
        this.listener = listener;
    }

    /**
     * Binds and starts accepting; a second call while the server runs keeps the running one.
     */
    public synchronized void startServer(int port) {
        if (serverSocket != null && !serverSocket.isClosed()) {
            return;
        }
        try {
            serverSocket = bind(port);
        } catch (Exception e) {
            Log.w(TAG, "startServer failed", e);
            serverSocket = null;
            return;
        }
        final ServerSocket server = serverSocket;
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        serve(server.accept());
                    } catch (Exception e) {
                        Log.w(TAG, "accept ended", e);
                        return;
                    }
                }
            }
        }, TAG);
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /**
     * The bound port, or -1 when the server is not running.
     */
    public synchronized int getPort() {
        return serverSocket == null || serverSocket.isClosed() ? -1 : serverSocket.getLocalPort();
    }

    private static ServerSocket bind(int port) throws Exception {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        try {
            socket.bind(new InetSocketAddress(port));
        } catch (Exception e) {
            socket.bind(new InetSocketAddress(0));
        }
        return socket;
    }

    private void serve(final Socket client) {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[1024];
                try (Socket socket = client; InputStream in = socket.getInputStream()) {
                    while (in.read(buffer) >= 0) {
                        Log.i(TAG, "remote input from " + socket.getRemoteSocketAddress() + " listener " + listener);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "remote client closed", e);
                }
            }
        }, TAG + "-client");
        reader.setDaemon(true);
        reader.start();
    }
}
