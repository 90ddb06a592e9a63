package com.hpplay.logwriter;

/**
 * Told when a flush asked of LogWriter has written the cached text to the log files.
 */
public interface ILogFlushListener {
    void onCompleted();
}
