/*
 * Runs when a manager task takes too long. It cancels the timeout check, clears taskRunning and,
 * only when the task queue exists and is empty, reports onError(0, 204, -2013) to each non-null
 * listener; it then calls triggerTask in every case.
 */
package com.hpplay.sdk.sink.service;

import com.hpplay.sdk.sink.api.IServerListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class TaskTimeoutRunnable implements Runnable {
    final ServerTaskManager manager;

    TaskTimeoutRunnable(ServerTaskManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        SinkLog.i("ServerTaskManager", "task run out of time");
        manager.cancelTimeOutCheck();
        manager.taskRunning = false;
        // A null queue skips the error report, just as a non-empty queue does.
        if (manager.taskQueue != null && manager.taskQueue.size() <= 0) {
            for (IServerListener listener : manager.serverListeners) {
                if (listener != null) {
                    SinkLog.i("ServerTaskManager", "onError ERROR_EXE_TASK_TIMEOUT");
                    listener.onError(0, 204, -2013);
                }
            }
        }
        manager.triggerTask();
    }
}
