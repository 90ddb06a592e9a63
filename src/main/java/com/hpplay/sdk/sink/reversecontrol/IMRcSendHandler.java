/*
 * Sends reverse-control events over the IM channel one at a time. enqueue adds RcEventInfo
 * objects, and run takes each one, hex-encodes its bytes into a NetTouchRCBean and hands it to
 * PublicCastClient. It then waits on lock until SendResultListener calls releaseLock. release
 * closes the queue, stops the loop and wakes a waiting send.
 */
package com.hpplay.sdk.sink.reversecontrol;

import com.hpplay.sdk.sink.bean.cloud.NetTouchRCBean;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class IMRcSendHandler extends Thread {
    private static final String TAG = "IMRcSendHandler";
    private RcEventQueue queue = new RcEventQueue();
    private Object lock = new Object();
    private int lastIndex = -1;
    /**
     * False between a send and its result; releaseLock notifies only while it is false, so just
     * the first result after a send wakes the loop.
     */
    private volatile boolean releaseObj = true;
    private volatile boolean running = true;
    private static int sequence;
    private String cuid;

    public synchronized void enqueue(RcEventInfo value) {
        try {
            SinkLog.i(TAG, "startSend enqueue");
            queue.add(value);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    @Override
    public void run() {
        SinkLog.i(TAG, "start startHandler,startHandler:" + running);
        RcEventInfo protocolInfo;
        while (running) {
            synchronized (lock) {
                try {
                    // Blocks until an event arrives or the queue is closed, in which case take
                    // returns null.
                    protocolInfo = queue.take();
                    SinkLog.i(TAG, "start protocolInfo:" + protocolInfo);
                    if (protocolInfo != null) {
                        byte[] data = protocolInfo.toBytes();
                        if (data != null) {
                            SinkLog.i(TAG, "start sen data len " + data.length);
                            // The thread holds lock from here until wait, so a result callback
                            // that arrives before wait blocks in releaseLock until the monitor is
                            // released, and its notify is not lost.
                            releaseObj = false;
                            sendData(cuid, protocolInfo.toBytes());
                            // wait until the send result callback releases the lock
                            lock.wait();
                        }
                    } else {
                        if (!running) return;
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                    return;
                }

            }
        }
    }

    /**
     * Closing first makes a blocked take return null; releaseLock then wakes the loop if it is
     * waiting for a send result.
     */
    public void release() {
        SinkLog.i(TAG, "release");
        try {
            if (queue != null) {
                queue.close();
                queue = null;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        running = false;
        releaseLock();
    }

    private static String toHex(byte[] buffer) {
        StringBuilder hex = new StringBuilder();
        if (buffer != null && buffer.length > 0) {
            String ss;
            for (int i = 0; i < buffer.length; i++) {
                // Masking with 0xff turns the signed byte into 0-255, and short results get a
                // leading zero: byte -1 gives FF, byte 5 gives 05.
                ss = Integer.toHexString(buffer[i] & 0xff).toUpperCase();
                if (ss.length() < 2) {
                    hex.append(0);
                }
                hex.append(ss);
            }
            return hex.toString();
        }
        return "";
    }

    private void sendData(String cuid, byte[] data) {
        SinkLog.i(TAG, "sendTouchRCMsg cuid:" + cuid);
        // sequence is static and shared by all instances; after passing Integer.MAX_VALUE it wraps
        // negative and is reset to 0 here.
        if (sequence < 0) {
            sequence = 0;
        }
        NetTouchRCBean touchRCBean = new NetTouchRCBean();
        touchRCBean.m = toHex(data);
        touchRCBean.ts = sequence++;
        sendMessage(cuid, 33567999, touchRCBean.toJson().toString());
    }

    private void sendMessage(String cuid, int pro, String msg) {
        PublicCastClient.getInstance().sendIMMsg(pro, msg, cuid, new SendResultListener(this));
    }

    final void releaseLock() {
        SinkLog.i(TAG, "releaseLock,isReleaseObj " + releaseObj);
        if (!releaseObj) {
            releaseObj = true;
            try {
                synchronized (lock) {
                    lock.notifyAll();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }
}
