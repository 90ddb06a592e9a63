/*
 * Process-wide sampler that records the latest display vsync time from Choreographer, so
 * VideoVsyncTimer can align frames to it. All Choreographer work runs on the LBHandler's thread:
 * construction queues an init message that fetches that thread's Choreographer. Add and remove
 * messages reference-count observers, so frame callbacks run only while at least one observer is
 * registered. Each frame stores the vsync time, re-posts the callback and notifies the shared
 * listener.
 */
package com.hpplay.sdk.sink.player;

import android.annotation.TargetApi;
import android.os.Handler;
import android.os.Message;
import android.view.Choreographer;

import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.SinkLog;

@TargetApi(16)
final class VsyncSampler implements Handler.Callback, Choreographer.FrameCallback {
    private static final int MSG_INIT = 0;
    private static final int MSG_ADD_OBSERVER = 1;
    private static final int MSG_REMOVE_OBSERVER = 2;

    private static VsyncSampler instance = null;
    private LBHandler handler;
    private Choreographer choreographer;
    private int observerCount;
    /**
     * Volatile because frame callbacks write it while VideoVsyncTimer reads it on the caller's
     * thread; it holds the no-value sentinel whenever no observer is active.
     */
    public volatile long sampledVsyncTimeNs = -9223372036854775807L;


    public static synchronized VsyncSampler getInstance() {
        synchronized(VsyncSampler.class) {
            if(instance == null) {
                instance = new VsyncSampler();
            }

            return instance;
        }
    }

    private VsyncSampler() {
        this.handler = new LBHandler("VideoVsyncTimerVSyncSampler", this);
        // Queued first, so the Choreographer is set before any add or remove message is handled.
        this.handler.sendEmptyMessage(MSG_INIT);
    }

    public void addObserver() {
        if(this.handler != null) {
            this.handler.sendEmptyMessage(MSG_ADD_OBSERVER);
        }

    }

    public void removeObserver() {
        if(this.handler != null) {
            this.handler.sendEmptyMessage(MSG_REMOVE_OBSERVER);
        }

    }

    public void doFrame(long vsyncTimeNs) {
        this.sampledVsyncTimeNs = vsyncTimeNs;
        // Re-posting before notifying keeps sampling going even if the listener throws; the
        // callback repeats with a 5 ms delay on every frame until it is removed.
        this.choreographer.postFrameCallbackDelayed(this, 5L);

        try {
            if(VideoVsyncTimer.vsyncListener != null) {
                VideoVsyncTimer.vsyncListener.onVsyncMsg(vsyncTimeNs);
            }
        } catch (Exception e) {
            SinkLog.w("VideoVsyncTimer", e);
        }

    }

    public boolean handleMessage(Message message) {
        boolean handled = true;
        switch(message.what) {
            case MSG_INIT:
                this.initChoreographer();
                break;
            case MSG_ADD_OBSERVER:
                this.startFrameCallbacks();
                break;
            case MSG_REMOVE_OBSERVER:
                this.stopFrameCallbacks();
                break;
            default:
                handled = false;
        }

        return handled;
    }

    private void initChoreographer() {
        this.choreographer = Choreographer.getInstance();
    }

    private void startFrameCallbacks() {
        ++this.observerCount;
        // Only the first observer starts callbacks; later ones just raise the count.
        if(this.observerCount == 1) {
            this.choreographer.postFrameCallback(this);
        }

    }

    private void stopFrameCallbacks() {
        --this.observerCount;
        // When the last observer leaves, sampling stops and the time resets to the sentinel, which
        // makes VideoVsyncTimer skip vsync snapping.
        if(this.observerCount == 0) {
            this.choreographer.removeFrameCallback(this);
            this.sampledVsyncTimeNs = -9223372036854775807L;
        }

    }

    public void releaseInstance() {
        if(this.handler != null) {
            // After this, addObserver and removeObserver on this instance do nothing; release also
            // quits the handler thread, which ends the frame callbacks posted on it.
            this.handler.release();
            this.handler = null;
        }

        // Clears the singleton, so the next getInstance builds a new sampler with its own handler.
        instance = null;
    }
}
