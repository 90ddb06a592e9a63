package com.hpplay.logwriter;

/**
 * Copies the system log into LogWriter while collection runs; LogWriteTask starts and stops it.
 */
public interface ILogcatCollect {
    void start();

    void stop();
}
