/*
 * Writes SinkLog calls to logcat through one package-private print method, mapping levels to
 * android.util.Log priorities: verbose(...) and trace(...) to VERBOSE, debug to DEBUG, info to
 * INFO, warn to WARN and error to ERROR, with the Level and plain variant of a pair behaving
 * alike. DispatcherSinkLogger overrides print alone, so changing where lines go means changing
 * print, not the many entry points.
 */
package com.hpplay.sdk.sink.upgrade.support;

import android.util.Log;

/**
 * SinkLog's logger when neither LeLog nor a log dispatcher is present: everything goes to logcat.
 */
class DefaultSinkLogger implements SinkLogger {

    /**
     * Single exit for every call and the hook DispatcherSinkLogger overrides. Without a throwable
     * a null msg prints as "null"; with one, the message, a newline and Log.getStackTraceString's
     * trace are joined into one println, so the trace stays in the same logcat entry under the
     * same tag and priority.
     */
    void print(int priority, String tag, String msg, Throwable tr) {
        Log.println(priority, tag, tr == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(tr));
    }

    @Override
    public void verbose(String tag, String msg) {
        print(Log.VERBOSE, tag, msg, null);
    }

    @Override
    public void trace(String tag, String msg) {
        print(Log.VERBOSE, tag, msg, null);
    }

    @Override
    public void verbose(String tag, String msg, Throwable tr) {
        print(Log.VERBOSE, tag, msg, tr);
    }

    @Override
    public void trace(String tag, String msg, Throwable tr) {
        print(Log.VERBOSE, tag, msg, tr);
    }

    @Override
    public void debugLevel(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    @Override
    public void debug(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    @Override
    public void debugLevel(String tag, String msg, Throwable tr) {
        print(Log.DEBUG, tag, msg, tr);
    }

    @Override
    public void debug(String tag, String msg, Throwable tr) {
        print(Log.DEBUG, tag, msg, tr);
    }

    @Override
    public void infoLevel(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    @Override
    public void info(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    @Override
    public void infoLevel(String tag, String msg, Throwable tr) {
        print(Log.INFO, tag, msg, tr);
    }

    @Override
    public void info(String tag, String msg, Throwable tr) {
        print(Log.INFO, tag, msg, tr);
    }

    @Override
    public void warnLevel(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    @Override
    public void warn(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    @Override
    public void warnLevel(String tag, String msg, Throwable tr) {
        print(Log.WARN, tag, msg, tr);
    }

    @Override
    public void warn(String tag, String msg, Throwable tr) {
        print(Log.WARN, tag, msg, tr);
    }

    @Override
    public void verboseLevel(String tag, Throwable tr) {
        // Only the throwable is given, so the message part is empty and the entry is a newline
        // followed by the stack trace.
        print(Log.WARN, tag, "", tr);
    }

    @Override
    public void traceLevel(String tag, Throwable tr) {
        print(Log.WARN, tag, "", tr);
    }

    @Override
    public void errorLevel(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    @Override
    public void error(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    @Override
    public void errorLevel(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }

    @Override
    public void error(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }
}
