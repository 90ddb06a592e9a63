/*
 * Declares the entry points SinkLog writes through, a name pair per level, each with and without a
 * Throwable, plus two calls that take only a Throwable; DefaultSinkLogger sends them to logcat and
 * DispatcherSinkLogger to a LogDispatcher when one is present.
 */
package com.hpplay.sdk.sink.upgrade.support;

/**
 * Where SinkLog writes: the "Level" variants are the upper-case SinkLog calls (V, D, I, W, E).
 */
public interface SinkLogger {
    void verbose(String tag, String msg);

    void trace(String tag, String msg);

    void verbose(String tag, String msg, Throwable tr);

    void trace(String tag, String msg, Throwable tr);

    void debugLevel(String tag, String msg);

    void debug(String tag, String msg);

    void debugLevel(String tag, String msg, Throwable tr);

    void debug(String tag, String msg, Throwable tr);

    void infoLevel(String tag, String msg);

    void info(String tag, String msg);

    void infoLevel(String tag, String msg, Throwable tr);

    void info(String tag, String msg, Throwable tr);

    void warnLevel(String tag, String msg);

    void warn(String tag, String msg);

    void warnLevel(String tag, String msg, Throwable tr);

    void warn(String tag, String msg, Throwable tr);

    /**
     * Takes no message, so an implementation logs the throwable alone.
     */
    void verboseLevel(String tag, Throwable tr);

    void traceLevel(String tag, Throwable tr);

    void errorLevel(String tag, String msg);

    void error(String tag, String msg);

    void errorLevel(String tag, String msg, Throwable tr);

    void error(String tag, String msg, Throwable tr);
}
