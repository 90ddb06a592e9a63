/*
 * Stall timer on a main-looper handler. start schedules a StallReporter 300 ms ahead and end
 * cancels it, so the report runs only if end does not follow start within 300 ms.
 */
package com.hpplay.sdk.sink.util;

import android.os.Looper;

class PerformanceMonitor2 {

    final PerformanceMonitor owner;

    public PerformanceMonitor2(PerformanceMonitor owner) {
        this.owner = owner;
        stallTask = new StallReporter(this);
        handler = new LBHandler(Looper.getMainLooper(),"PerformanceMonitor", (android.os.Handler.Callback) null);
    }

    private Runnable stallTask;

    private LBHandler handler;


    public void start() {
        handler.postDelayed(stallTask, 300);
    }

    public void end() {
        handler.removeCallbacks(stallTask);
    }

}
