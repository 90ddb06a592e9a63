/*
 * When set as a Looper's logging printer, it receives a ">>>>> Dispatching to" line before each
 * message and a "<<<<< Finished to" line after it. Those lines start and end the owner's
 * mCheckTask, and other lines are ignored.
 */
package com.hpplay.sdk.sink.util;

import android.util.Printer;

class DispatchPrinter implements Printer {

    private final String dispatchPrefix = ">>>>> Dispatching to";
    private final String finishPrefix = "<<<<< Finished to";

    final PerformanceMonitor owner;

    DispatchPrinter(PerformanceMonitor monitor) {
        this.owner = monitor;
    }

    @Override
    public void println(String x) {
        if (x.startsWith(dispatchPrefix)) {
            this.owner.mCheckTask.start();
        } else if (x.startsWith(finishPrefix)) {
            this.owner.mCheckTask.end();
        }
    }
}
