/*
 * Fills Utils.sApplication from Utils.getMainApplication, then wakes a thread waiting on the
 * supplied condition.
 */
package com.hpplay.sdk.sink.util;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

final class ApplicationInitTask implements Runnable {

    final Lock lock;
    final Condition condition;

    ApplicationInitTask(Lock lock,Condition con) {
        this.lock = lock;
        this.condition = con;
    }

    @Override
    public void run() {
        SinkLog.i("Utils", "getApplication in sub thread 2");
        Utils.sApplication = Utils.getMainApplication();
        // Signalling needs the lock held. Assigning before signalling lets the woken waiter see
        // the value.
        lock.lock();
        condition.signal();
        lock.unlock();
    }
}
