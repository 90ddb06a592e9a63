/*
 * Runnable that makes the IM task fetch its IM root again.
 */
package com.hpplay.sdk.sink.cloud;

class IMTaskRunner implements Runnable {
    final IMTask task;

    IMTaskRunner(IMTask task) {
        this.task = task;
    }

    public void run() {
        task.getIMRoot();
    }
}
