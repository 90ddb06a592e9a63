/*
 * Sends reverse-control events to one sender over its socket. Callers enqueue events, and run
 * takes them in order and writes their bytes. release stops the loop and closes the queue and the
 * socket. run also calls release when it ends, so release can run twice.
 */
package com.hpplay.sdk.sink.reversecontrol;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.OutputStream;
import java.net.Socket;

/**
 * Worker thread that writes queued events, one message after another, to the sender's
 * reverse-control socket; it ends when the socket fails or release() closes the queue.
 */
public class RcSendHandler extends Thread {
    private static final String TAG = "RcSendHandler";
    private RcEventQueue queue = new RcEventQueue();
    private volatile boolean running = true;
    private final String cuid;
    private final Socket socket;

    public RcSendHandler(String cuid, Socket socket) {
        this.cuid = cuid;
        this.socket = socket;
    }

    public synchronized void enqueue(RcEventInfo value) throws InterruptedException {
        RcEventQueue current = queue;
        if (current != null) {
            current.add(value);
        }
    }

    @Override
    public void run() {
        SinkLog.i(TAG, "start cuid:" + cuid);
        try {
            OutputStream os = socket.getOutputStream();
            while (running) {
                RcEventQueue current = queue;
                // A null event ends the loop, whether the queue field was already cleared by
                // release or take returned null.
                RcEventInfo info = current == null ? null : current.take();
                if (info == null) {
                    break;
                }
                byte[] data = info.toBytes();
                if (data != null) {
                    os.write(data);
                    os.flush();
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        release();
    }

    public void release() {
        SinkLog.i(TAG, "release");
        running = false;
        RcEventQueue current = queue;
        // The field is cleared before the queue is closed, so later enqueue calls drop their
        // events and run finds no queue.
        queue = null;
        if (current != null) {
            current.close();
        }
        try {
            socket.close();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }
}
