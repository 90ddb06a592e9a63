/*
 * A worker thread sends touch events one at a time over the IM channel. enqueue puts events into a
 * bounded RcEventQueue, and run takes them out. Each event's bytes are hex-encoded into a
 * NetTouchRCBean and sent with a SendResultListener attached. The thread then waits on lock until
 * that listener calls releaseLock, so at most one message is in flight at a time. release shuts
 * the queue, stops the loop and wakes the thread.
 */
package com.hpplay.sdk.sink.reversecontrol;

import android.text.TextUtils;

import com.hpplay.imsdk.IMEntrance;
import com.hpplay.sdk.sink.bean.cloud.NetTouchRCBean;
import com.hpplay.sdk.sink.common.datareport.ImEventReporter;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

public class IMRcSendHandler extends Thread {
    private static final String TAG = "IMRcSendHandler";
    private RcEventQueue queue = new RcEventQueue();
    private Object lock = new Object();
    private int pendingIndex = -1;
    /**
     * Set to false while a send awaits its result. releaseLock flips it back to true, so only the
     * first releaseLock call after each send notifies.
     */
    private volatile boolean waiting = true;
    private volatile boolean running = true;
    private String cuid;
    /**
     * Static, so every handler shares one counter. It is stamped as ts on each message and
     * incremented after use.
     */
    private static int sequence;

    /**
     * Once release has nulled the queue, the call here throws a NullPointerException, which is
     * caught and logged, so late events are dropped.
     */
    public synchronized void enqueue(MultiPointerEvent event) {
        try {
            SinkLog.i(TAG, "startSend enqueue");
            queue.enqueue(event);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public void setCuid(String cuid){
        this.cuid = cuid;
    }

    @Override
    public void run() {
        SinkLog.i(TAG, "start startHandler,startHandler:" + running);
        // dequeue blocks until an event arrives or the queue shuts down. On shutdown it returns
        // null, and the running check below then ends the loop.
        while (running) {
            MultiPointerEvent protocolInfo = null;
            synchronized (lock) {
                try {
                    protocolInfo = queue.dequeue();
                    SinkLog.i(TAG, "start protocolInfo:" + protocolInfo);
                    if (protocolInfo != null) {
                        // An event that serializes to null is skipped without sending, so no wait
                        // is entered for it.
                        if (protocolInfo.toBytes() == null) {
                            continue;
                        }
                        SinkLog.i(TAG, "start sen data len " + protocolInfo.toBytes().length);
                        // This thread holds lock until wait() releases it. A result that arrives
                        // early therefore blocks in releaseLock's synchronized block instead of
                        // notifying before the wait starts.
                        waiting = false;
                        sendTouchRcMsg(cuid,protocolInfo.toBytes());
                        // woken by releaseLock once the send result arrives
                        lock.wait();
                        continue;
                    }
                    // dequeue returned null while running is still true, so the loop tries again.
                    if (!running) {
                        break;
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                    break;
                }
            }
        }
    }

    /**
     * If the thread is blocked in dequeue, shutdown's notifyAll wakes it with null. If it is
     * waiting for a send result, releaseLock wakes it. Either way it then sees running false and
     * exits.
     */
    public void release() {
        SinkLog.i(TAG, "release");
        try {
            if (queue != null) {
                queue.shutdown();
                queue = null;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        running = false;
        releaseLock();
    }

    /**
     * Writes two uppercase hex digits per byte, for example {0x0A, (byte)0xFF} becomes "0AFF".
     * Null or empty input gives "".
     */
    private static String toHexString(byte[] b) {
        String ret = "";
        if (b == null || b.length <= 0)
            return ret;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xff drops sign extension, so byte -1 becomes "FF" rather than
            // "FFFFFFFF".
            String s = Integer.toHexString(b[i] & 0xff).toUpperCase();
            if (s.length() < 2) {
                sb.append(0);
            }
            sb.append(s);
        }
        return sb.toString();
    }

    private void sendTouchRcMsg(String cuid, byte[] bytes) {
        SinkLog.i(TAG, "sendTouchRCMsg cuid:" + cuid);
        // After the counter wraps past Integer.MAX_VALUE into negatives, numbering restarts at 0.
        if(sequence < 0) {
            sequence = 0;
        }
        NetTouchRCBean imTouchRCBean = new NetTouchRCBean();
        imTouchRCBean.m = toHexString(bytes);
        imTouchRCBean.ts = sequence++;
        sendMsg(cuid, 33567999, imTouchRCBean.toJson().toString());
    }

    /**
     * A trace is reported first, and its id is embedded in the message when non-empty. The same id
     * goes to SendResultListener so it can report the trace end.
     */
    private void sendMsg(String cuid, int msgType, String message) {
        String traceId = ImEventReporter.getInstance().reportTraceMsg(cuid,"/1/push");
        if(!TextUtils.isEmpty(traceId)) {
            message = ImEventReporter.getInstance().addTraceId(traceId, message);
        }
        //发消息
        IMEntrance.getInstance().sendSingleMsg(msgType, message, cuid,
                SinkUtils.getAppId(cuid),
                new SendResultListener(this, traceId,cuid));
    }

    /**
     * Called by SendResultListener when a send finishes, and by release.
     */
    final void releaseLock() {
        SinkLog.i(TAG, "releaseLock,isReleaseObj " + waiting);
        if (waiting == false) {
            waiting = true;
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
