/*
 * Holds one lazily created monitor with a Choreographer frame callback and a message logging task,
 * each built with a reference back to the monitor, and gives them a way to log the main thread's
 * current stack trace.
 */
package com.hpplay.sdk.sink.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Looper;
import android.view.Choreographer;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class PerformanceMonitor {
    private static PerformanceMonitor instance = null;
    private static final long JANK_THRESHOLD_MS = 3 * 100;
    private static final String TAG = "PerformanceMonitor";
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Choreographer.FrameCallback frameCallback = new FrameCallbackListener(this);
    MessageLogTask messageTask = new MessageLogTask(this);

    private PerformanceMonitor() {
    }

    public static void start() {
    }

    public static void stop() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    private static synchronized PerformanceMonitor getInstance() {
        if (instance == null) {
            instance = new PerformanceMonitor();
        }
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) //16
    private void startMessageLogging() {
        // Looper.setMessageLogging sends each of the main looper's message-dispatch log lines to
        // this listener. It replaces any printer set earlier.
        Looper.getMainLooper().setMessageLogging(new MessageLoggingListener(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        }
    }

    private void stopMonitoring() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        }
        // Ends the task and clears the field, so a second call does nothing.
        if (messageTask != null) {
            messageTask.end();
            messageTask = null;
        }
    }

    /**
     * Writes every frame of the main thread's stack, one per line, at error level under the given
     * stage label. It can be called from any thread.
     */
    final void dumpMainThreadStack(String stage) {
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] stackTraceElements = Looper.getMainLooper().getThread().getStackTrace();
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            sb.append(stackTraceElement + "\n");
        }
        SinkLog.e(TAG, "no crash," + stage + " 卡顿 " + sb.toString());
    }

}
