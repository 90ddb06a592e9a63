package com.hpplay.common.log;

import android.util.Log;

/**
 * The common logger. Each call prints "module:tag msg" to logcat and returns that line so callers
 * can forward it. Lower-case calls are trace lines and reach the ILogCallback only while trace is
 * enabled; upper-case calls are level lines and reach it whenever a callback is set. online()
 * lines always go to logcat at INFO and to the callback.
 */
public class LeLog {
    private static final String DEFAULT_MODULE = "common";
    private static volatile ILogCallback sCallback;
    private static volatile boolean sTraceEnabled;

    /** Hands trace lines to callback from now on. */
    public static void enableTrace(ILogCallback callback) {
        sCallback = callback;
        sTraceEnabled = true;
    }

    /** Stops handing trace lines on; level lines still go to callback when it is not null. */
    public static void disableTrace(ILogCallback callback) {
        sCallback = callback;
        sTraceEnabled = false;
    }

    private static String print(int priority, String tag, String module, String msg, Throwable tr, boolean trace) {
        String line = module + ":" + tag + " " + (msg == null ? "" : msg);
        if (tr != null) {
            line = line + "\n" + Log.getStackTraceString(tr);
        }
        Log.println(priority, tag == null ? module : tag, line);
        ILogCallback callback = sCallback;
        if (callback != null && (!trace || sTraceEnabled)) {
            try {
                callback.onLogCallback(line);
            } catch (Exception e) {
                Log.w("LeLog", e);
            }
        }
        return line;
    }

    public static String v(String tag, String module, String msg) {
        return print(Log.VERBOSE, tag, module, msg, null, true);
    }

    public static String v(String tag, String module, String msg, Throwable tr) {
        return print(Log.VERBOSE, tag, module, msg, tr, true);
    }

    public static String V(String tag, String module, String msg) {
        return print(Log.VERBOSE, tag, module, msg, null, false);
    }

    public static String V(String tag, String module, String msg, Throwable tr) {
        return print(Log.VERBOSE, tag, module, msg, tr, false);
    }

    public static String d(String tag, String module, String msg) {
        return print(Log.DEBUG, tag, module, msg, null, true);
    }

    public static String d(String tag, String module, String msg, Throwable tr) {
        return print(Log.DEBUG, tag, module, msg, tr, true);
    }

    public static String D(String tag, String module, String msg) {
        return print(Log.DEBUG, tag, module, msg, null, false);
    }

    public static String D(String tag, String module, String msg, Throwable tr) {
        return print(Log.DEBUG, tag, module, msg, tr, false);
    }

    public static String i(String tag, String msg) {
        return print(Log.INFO, tag, DEFAULT_MODULE, msg, null, true);
    }

    public static String i(String tag, String module, String msg) {
        return print(Log.INFO, tag, module, msg, null, true);
    }

    public static String i(String tag, String module, String msg, Throwable tr) {
        return print(Log.INFO, tag, module, msg, tr, true);
    }

    public static String I(String tag, String module, String msg) {
        return print(Log.INFO, tag, module, msg, null, false);
    }

    public static String I(String tag, String module, String msg, Throwable tr) {
        return print(Log.INFO, tag, module, msg, tr, false);
    }

    public static String w(String tag, String msg) {
        return print(Log.WARN, tag, DEFAULT_MODULE, msg, null, true);
    }

    public static String w(String tag, Throwable tr) {
        return print(Log.WARN, tag, DEFAULT_MODULE, null, tr, true);
    }

    public static String w(String tag, String module, String msg) {
        return print(Log.WARN, tag, module, msg, null, true);
    }

    public static String w(String tag, String module, String msg, Throwable tr) {
        return print(Log.WARN, tag, module, msg, tr, true);
    }

    public static String w(String tag, String module, Throwable tr) {
        return print(Log.WARN, tag, module, null, tr, true);
    }

    public static String W(String tag, String module, String msg) {
        return print(Log.WARN, tag, module, msg, null, false);
    }

    public static String W(String tag, String module, String msg, Throwable tr) {
        return print(Log.WARN, tag, module, msg, tr, false);
    }

    public static String W(String tag, String module, Throwable tr) {
        return print(Log.WARN, tag, module, null, tr, false);
    }

    public static String e(String tag, String msg) {
        return print(Log.ERROR, tag, DEFAULT_MODULE, msg, null, true);
    }

    public static String e(String tag, String module, String msg) {
        return print(Log.ERROR, tag, module, msg, null, true);
    }

    public static String e(String tag, String module, String msg, Throwable tr) {
        return print(Log.ERROR, tag, module, msg, tr, true);
    }

    public static String E(String tag, String module, String msg) {
        return print(Log.ERROR, tag, module, msg, null, false);
    }

    public static String E(String tag, String module, String msg, Throwable tr) {
        return print(Log.ERROR, tag, module, msg, tr, false);
    }

    public static String online(String tag, String module, String msg) {
        return print(Log.INFO, tag, module, msg, null, false);
    }

    public static String online(String tag, String module, String msg, Throwable tr) {
        return print(Log.INFO, tag, module, msg, tr, false);
    }
}
