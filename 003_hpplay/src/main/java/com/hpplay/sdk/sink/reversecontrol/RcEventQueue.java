/*
 * A bounded FIFO of up to 10 touch events that drops the oldest when full. dequeue blocks until an
 * item arrives or shutdown is called, and returns null after shutdown. Every method except size
 * synchronizes on the queue itself.
 */
package com.hpplay.sdk.sink.reversecontrol;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.LinkedList;
import java.util.List;

public class RcEventQueue {
    private static final String TAG = "RcEventQueue";
    private List<MultiPointerEvent> items = new LinkedList<MultiPointerEvent>();
    private int capacity = 10;
    private boolean closed = false;

    public RcEventQueue() {
    }

    /**
     * With 10 events queued, an 11th removes the first, so the newest ten remain.
     */
    public synchronized void enqueue(MultiPointerEvent event) {
        // drop the oldest event when full
        if (items.size() >= capacity) {
            try {
                items.remove(0);
            }catch (Exception e){
                SinkLog.w(TAG,e);
            }
        }

        // A consumer can only be waiting when the list is empty, so notification is needed only on
        // that transition.
        if (items.size() == 0) {
            notifyAll();
        }
        items.add(event);
    }

    public synchronized MultiPointerEvent dequeue() throws InterruptedException {
        while (items.size() == 0 && !closed)
            wait();

        // shutdown clears the list and sets closed, so a waiting consumer returns null instead of
        // an event.
        if (closed)
            return null;

        if (items.size() >= capacity)
            notifyAll();
        MultiPointerEvent result = null;
        try {
            result = items.remove(0);
        }catch (Exception e){
            SinkLog.w(TAG,e);
        }
        return result;
    }

    public synchronized void shutdown() {
        items.clear();
        closed = true;
        notifyAll();
    }

    /**
     * Reads the list without taking the queue's monitor.
     */
    public int size() {
        return items.size();
    }
}
