/*
 * Polls one client socket while the server's running flag is set, passing each round to the
 * server's parseData and sleeping 5 ms between rounds. A null socket ends the task at once. A
 * socket that is not connected or is closed first has its client entry, keyed by its hash code,
 * removed, and then the task ends.
 */
package com.hpplay.sdk.sink.telecontrol;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.net.Socket;

/**
 * socket读取线程,循环读取指定socket的数据并进行解析和处理
 */
class SocketReaderTask implements Runnable {
    final TelecontrolServer manager;
    final Socket socket;

    SocketReaderTask(TelecontrolServer manager, Socket socket) {
        this.manager = manager;
        this.socket = socket;
    }

    @Override
    public void run() {
        // The flag is read again on each round, so clearing it stops the loop after the current
        // parseData call returns.
        while (manager.running.get()) {
            if (socket == null) {
                return;
            }
            if (!socket.isConnected()) {
                if (manager.clients.containsKey(socket.hashCode())) {
                    manager.clients.remove(socket.hashCode());
                }
                return;
            }
            if (socket.isClosed()) {
                if (manager.clients.containsKey(socket.hashCode())) {
                    manager.clients.remove(socket.hashCode());
                }
                return;
            }
            manager.parseData(socket);
            try {
                Thread.sleep(5);
            } catch (Exception e) {
                SinkLog.w("Telecontrol", e);
            }
        }
    }
}
