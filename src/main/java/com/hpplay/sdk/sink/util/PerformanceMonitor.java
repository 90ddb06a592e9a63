/*
 * Detects slow main-thread messages by hooking the main Looper's message logging. Each dispatch
 * start schedules a delayed dump of the main thread's stack, and each dispatch end cancels it, so
 * the dump fires only if the cancel has not come within MAX_TIME. The dump goes to the error log
 * through print. A separate Choreographer frame callback re-posts itself and measures elapsed
 * refresh periods between vsyncs.
 */
package com.hpplay.sdk.sink.util;

import android.os.Build;
import android.os.Looper;
import android.util.Printer;
import android.view.Choreographer;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class PerformanceMonitor {
    /**
     * Threshold in milliseconds, used as the postDelayed delay in CheckTask.start.
     */
    private static final long MAX_TIME = 300L;
    private static final String TAG = "PerformanceMonitor";
    private static PerformanceMonitor mInstance;
    CheckTask mCheckTask = new CheckTask();


    private PerformanceMonitor() {
    }

    private static PerformanceMonitor getInstance() {
        synchronized (PerformanceMonitor.class) {
            synchronized (PerformanceMonitor.class) {
                if (mInstance == null) {
                    mInstance = new PerformanceMonitor();
                }
            }
            return mInstance;
        }

    }

    // 开始监控
    private void startMonitor() {
        // Looper prints a ">>>>> Dispatching to" line before and a "<<<<< Finished to" line after
        // each message, so these prefixes bracket one message's handling. Setting this Printer
        // replaces any one set earlier.
        Looper.getMainLooper().setMessageLogging(new Printer() {
            private final String START = ">>>>> Dispatching to";
            private final String END = "<<<<< Finished to";

            @Override
            public void println(String x) {
                if (x.startsWith(START)) {
                    mCheckTask.start();
                } else if (x.startsWith(END)) {
                    mCheckTask.end();
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        }
    }

    // 停止监控
    private void stopMonitor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        }
        if (mCheckTask != null) {
            // Cancels a pending dump before the task reference is released.
            mCheckTask.end();
            mCheckTask = null;
        }
    }

//    FrameCallback只会执行一次
//    我们需要再把它放到队列中去，这样当Vsync信号产生时就还能执行这个FrameCallback。

    private Choreographer.FrameCallback mCallback = new Choreographer.FrameCallback() {

        private long lastTime = 0L;

        @Override
        public void doFrame(long frameTimeNanos) {
            // The first frame only records a baseline; later frames are measured against the
            // previous vsync time.
            if (lastTime == 0) {
                lastTime = frameTimeNanos;
            } else {
                // 计算在这次Vsync信号发生时距离上次Vsync信号过去了多少个刷新周期,
                // 也就是我们丢了多少帧
                long skipFrame = (frameTimeNanos - lastTime) / 1000000 / 16;
                // The baseline moves forward after the gap is computed. For example, a 50,000,000
                // ns gap is 50 ms, and 50 / 16 gives 3 periods by integer division.
                lastTime = frameTimeNanos;
            }
            // 再次注册监听
            Choreographer.getInstance().postFrameCallback(this);
        }
    };

    /**
     * Holds one delayed runnable on a handler bound to the main looper; start and end are called
     * from the logging Printer.
     */
    class CheckTask {
        private LBHandler mHandler = new LBHandler(Looper.getMainLooper()
                , "PerformanceMonitor", (android.os.Handler.Callback) null);

        private Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                print("Handler");
            }
        };

        public void start() {
            // Start and end alternate, and end removes every pending instance of mRunnable, so at
            // most one dump is outstanding.
            mHandler.postDelayed(mRunnable, MAX_TIME);
        }

        public void end() {
            mHandler.removeCallbacks(mRunnable);
        }

    }

    final void print(String sources) {
        StringBuilder sb = new StringBuilder();
        // Reads the main thread's stack from whichever thread calls print, writing one frame per
        // line.
        StackTraceElement[] stackTrace = Looper.getMainLooper().getThread().getStackTrace();
        for (StackTraceElement s : stackTrace) {
            sb.append(s + "\n");
        }
        SinkLog.e(TAG, "no crash," + sources + " 卡顿 " + sb.toString());
    }

    public static void start() {
    }

    public static void stop() {

    }
}
