package com.hpplay.logwriter;

import android.util.Log;

/**
 * The log writer's own messages go straight to logcat, never through LogWriter, so that writing a
 * log line can't feed back into the log files.
 */
public class Print {

    public static void print(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void print(String tag, Throwable e) {
        Log.w(tag, e);
    }
}
