/*
 * Runnable that uploads the app list through the given reporter each time it runs.
 */
package com.hpplay.sdk.sink.cloud;

class ReportTaskRunner implements Runnable {
    final CloudDataReporter reporter;

    ReportTaskRunner(CloudDataReporter reporter) {
        this.reporter = reporter;
    }

    public void run() {
        reporter.uploadAppList();
    }
}
