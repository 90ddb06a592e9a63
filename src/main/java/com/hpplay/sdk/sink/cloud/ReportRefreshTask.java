/*
 * Wraps the reporter's uploadAppList call in a Runnable so it can be posted to a handler or a
 * thread.
 */
package com.hpplay.sdk.sink.cloud;

class ReportRefreshTask implements Runnable {
    final CloudDataReport reporter;

    ReportRefreshTask(CloudDataReport cloudDataReport) {
        reporter = cloudDataReport;
    }

    @Override
    public void run() {
        reporter.uploadAppList();
    }
}
