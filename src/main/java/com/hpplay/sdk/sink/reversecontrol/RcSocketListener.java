/*
 * A runnable, started by ReverseController as an AsyncManager job. It binds a server socket on the
 * owner's port, falling back to any free port, and reports the result to owner.listener. It then
 * accepts connections, and each one replaces the owner's RcSendHandler. It reads and writes the
 * owner's fields (port, ipAddress, sendHandler) directly. When the accept loop ends, it stops
 * listening and releases the owner.
 */
package com.hpplay.sdk.sink.reversecontrol;

import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

class RcSocketListener implements Runnable {
    private static final String TAG = "ReverseController";
    final ReverseController owner;
    private ServerSocket serverSocket;
    /**
     * True from construction, so isStartListen reports listening before the bind has happened.
     */
    private boolean listening;

    RcSocketListener(ReverseController owner) {
        this.owner = owner;
        listening = true;
    }

    /**
     * Closing the socket makes a blocked accept throw, which ends the run loop. If the owner is
     * not yet released, the IM receiver is unregistered, and that also removes the session from
     * ReverseManager.
     */
    public void stopListen() {
        SinkLog.w(TAG, "stopListen");
        listening = false;

        if (serverSocket != null) {
            try {
                serverSocket.close();
            }catch (Exception ex){
                SinkLog.w(TAG,ex);
            }
        }

        if (!owner.released) {
            ReverseManager.getInstance().unRegisterEventReceiver(owner.cuid);
        }
    }

    public boolean isStartListen() {
        return listening;
    }

    /**
     * Address reuse is enabled before each bind. The fallback binds port 0 and writes the real
     * port back to owner.port, so getSessionPort reports it. Returns null if both binds fail.
     */
    public ServerSocket createServer(int aPort) {
        try {
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);

            owner.ipAddress = Session.getInstance().getIPAddress(owner.context);

            serverSocket.bind(new InetSocketAddress("0.0.0.0", aPort));
            SinkLog.w(TAG, "createServer " + owner.port + "  " + owner.cuid);
            return serverSocket;
        } catch (Exception e) {
            // preferred port unavailable, fall back to any free port
            try {
                serverSocket = new ServerSocket();
                serverSocket.setReuseAddress(true);

                owner.ipAddress = Session.getInstance().getIPAddress(owner.context);

                serverSocket.bind(new InetSocketAddress("0.0.0.0", 0));
                owner.port = serverSocket.getLocalPort();
                SinkLog.w(TAG, "createServer " + owner.port + "  " + owner.cuid);
                return serverSocket;
            } catch (Exception retry) {
                SinkLog.w(TAG,retry);
                return null;
            }
        }
    }

    @Override
    public void run() {
        Socket socket = null;
        serverSocket = createServer(owner.port);

        if (serverSocket == null) {
            if (owner.listener != null) {
                owner.listener.onStartFailed();
            }
        } else {
            if (owner.listener != null) {
                owner.listener.onStartSuccess();
            }

            SinkLog.i(TAG, "start rc listen");
            while (listening) {
                try {
                    // Only the newest connection gets a sender. The previous handler is released
                    // first.
                    socket = serverSocket.accept();
                    if (owner.sendHandler != null) {
                        owner.sendHandler.release();
                    }
                    owner.sendHandler = new RcSendHandler(owner.cuid, socket);
                    owner.sendHandler.start();
                } catch (Exception e) {
                    SinkLog.w(TAG,e);
                    // Any exception ends the loop, including the one caused by stopListen closing
                    // the socket.
                    break;
                }
            }
        }

        // When the loop ends on its own, owner.released is still false. So stopListen also drops
        // the session from ReverseManager before owner.release tears down the rest.
        stopListen();
        owner.release();
    }



}
