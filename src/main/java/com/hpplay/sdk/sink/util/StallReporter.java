/*
 * Posted by PerformanceMonitor2; when it fires, it calls the owner's print with "Handler".
 */
package com.hpplay.sdk.sink.util;

class StallReporter implements Runnable {

    final PerformanceMonitor2 monitor;

    StallReporter(PerformanceMonitor2 monitor) {
        this.monitor = monitor;
    }


    @Override
    public void run() {
        monitor.owner.print("Handler");
    }
}
