/*
 * Wraps the shared LeLog logger for this SDK, tagging each call with the fixed module name "sdk"
 * and the caller's tag. Most entry points take the formatted string that LeLog returns and pass
 * it, with the matching android.util.Log level constant, to one static LogDispatcher. The
 * dispatcher therefore sees the same text that LeLog produced, not the raw message. Callers need
 * no setup, because the dispatcher is created when the class loads.
 */
package com.hpplay.sdk.sink.util;

import android.util.Log;

import com.hpplay.common.log.LeLog;
import com.hpplay.sdk.sink.logwriter.LogDispatcher;

public class SinkLog {

    /**
     * All static methods share this one dispatcher, so every forwarded line from the whole SDK
     * goes through a single instance.
     */
    private static LogDispatcher sLogDispatcher = new LogDispatcher();

    public static void V(String tag, String msg) {
        LeLog.V(tag, "sdk", msg);
    }

    public static void v(String tag, String msg) {
        String log = LeLog.v(tag, "sdk", msg);
        // The value LeLog returns is the finished log line. That line, not msg, is what the
        // dispatcher receives, paired with Log.VERBOSE.
        sLogDispatcher.onCastLog(Log.VERBOSE, log);
    }

    public static void V(String tag, String msg, Throwable throwable) {
        String log = LeLog.V(tag, "sdk", msg, throwable);
        sLogDispatcher.onCastLog(Log.VERBOSE, log);
    }

    public static void v(String tag, String msg, Throwable throwable) {
        String log = LeLog.v(tag, "sdk", msg, throwable);
        sLogDispatcher.onCastLog(Log.VERBOSE, log);
    }

    public static void D(String tag, String msg) {
        String log = LeLog.D(tag, "sdk", msg);
        sLogDispatcher.onCastLog(Log.DEBUG, log);
    }

    public static void d(String tag, String msg) {
        String log = LeLog.d(tag, "sdk", msg);
        sLogDispatcher.onCastLog(Log.DEBUG, log);
    }

    public static void D(String tag, String msg, Throwable throwable) {
        String log = LeLog.D(tag, "sdk", msg, throwable);
        sLogDispatcher.onCastLog(Log.DEBUG, log);
    }

    public static void d(String tag, String msg, Throwable throwable) {
        String log = LeLog.d(tag, "sdk", msg, throwable);
        sLogDispatcher.onCastLog(Log.DEBUG, log);
    }

    public static void I(String tag, String msg) {
        String log = LeLog.I(tag, "sdk", msg);
        sLogDispatcher.onCastLog(Log.INFO, log);
    }

    public static void i(String tag, String msg) {
        String log = LeLog.i(tag, "sdk", msg);
        sLogDispatcher.onCastLog(Log.INFO, log);
    }

    public static void I(String tag, String msg, Throwable throwable) {
        String log = LeLog.I(tag, "sdk", msg, throwable);
        sLogDispatcher.onCastLog(Log.INFO, log);
    }

    public static void i(String tag, String msg, Throwable throwable) {
        String log = LeLog.i(tag, "sdk", msg, throwable);
        sLogDispatcher.onCastLog(Log.INFO, log);
    }

    public static void W(String tag, String msg) {
        String log = LeLog.W(tag, "sdk", msg);
        sLogDispatcher.onCastLog(Log.WARN, log);
    }

    public static void w(String tag, String msg) {
        String log = LeLog.w(tag, "sdk", msg);
        sLogDispatcher.onCastLog(Log.WARN, log);
    }

    public static void W(String tag, String msg, Throwable throwable) {
        String log = LeLog.W(tag, "sdk", msg, throwable);
        sLogDispatcher.onCastLog(Log.WARN, log);
    }

    public static void w(String tag, String msg, Throwable throwable) {
        String log = LeLog.w(tag, "sdk", msg, throwable);
        sLogDispatcher.onCastLog(Log.WARN, log);
    }

    /**
     * These overloads log only a throwable with no message text, and are still forwarded at
     * Log.WARN.
     */
    public static void W(String tag, Throwable throwable) {
        String log = LeLog.W(tag, "sdk", throwable);
        sLogDispatcher.onCastLog(Log.WARN, log);
    }

    public static void w(String tag, Throwable throwable) {
        String log = LeLog.w(tag, "sdk", throwable);
        sLogDispatcher.onCastLog(Log.WARN, log);
    }

    public static void E(String tag, String msg) {
        String log = LeLog.E(tag, "sdk", msg);
        sLogDispatcher.onCastLog(Log.ERROR, log);
    }

    public static void e(String tag, String msg) {
        String log = LeLog.e(tag, "sdk", msg);
        sLogDispatcher.onCastLog(Log.ERROR, log);
    }

    public static void E(String tag, String msg, Throwable throwable) {
        String log = LeLog.E(tag, "sdk", msg, throwable);
        sLogDispatcher.onCastLog(Log.ERROR, log);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        String log = LeLog.e(tag, "sdk", msg, throwable);
        sLogDispatcher.onCastLog(Log.ERROR, log);
    }

    public static void online(String tag, String msg) {
        // Online logs have no level of their own here, so they reach the dispatcher as Log.INFO.
        String log = LeLog.online(tag, "sdk", msg);
        sLogDispatcher.onCastLog(Log.INFO, log);
    }

}
