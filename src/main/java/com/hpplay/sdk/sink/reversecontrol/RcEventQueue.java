/*
 * Bounded FIFO of pending RcEventInfo objects shared by a producer and a consumer thread. add
 * never blocks; once ten events are held it drops the oldest. take blocks until an event arrives
 * or close is called.
 */
package com.hpplay.sdk.sink.reversecontrol;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.LinkedList;
import java.util.List;

public class RcEventQueue  {
    private static final String TAG = "RcEventQueue";
    private List<RcEventInfo> events;
    private int capacity;
    private boolean closed;

    public RcEventQueue() {
        this.events = new LinkedList<>();
        this.capacity = 10;
        this.closed = false;
    }

    public synchronized void add(RcEventInfo value) throws InterruptedException {
        // drop the oldest event when full
        if (events.size() >= capacity) {
            try {
                events.remove(0);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        if (events.size() == 0) {
            notifyAll();
        }
        events.add(value);
    }

    public synchronized RcEventInfo take() throws InterruptedException {
        while (events.size() == 0 && !closed) {
            wait();
        }

        // Once closed, take returns null, which the consumer treats as the signal to stop.
        if (closed) return null;

        if (events.size() >= capacity) {
            notifyAll();
        }
        try {
            return events.remove(0);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return null;
        }

    }

    public synchronized void close() {
        // Clearing before notifyAll means woken takers see closed and get null.
        events.clear();
        closed = true;
        notifyAll();
    }

    public int size() {
        return events.size();
    }
}
