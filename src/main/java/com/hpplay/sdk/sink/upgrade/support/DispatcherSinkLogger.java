package com.hpplay.sdk.sink.upgrade.support;

import java.lang.reflect.Method;

/**
 * SinkLog's logger when a build carries com.hpplay.sdk.sink.logwriter.LogDispatcher (found by name,
 * as SinkLog does): each line is handed to its static dispatch(int priority, String tag, String msg,
 * Throwable tr). Should that call fail, the line goes to logcat.
 */
class DispatcherSinkLogger extends DefaultSinkLogger {
    private static final String DISPATCHER_CLASS = "com.hpplay.sdk.sink.logwriter.LogDispatcher";
    private Method dispatch;

    DispatcherSinkLogger() {
        try {
            dispatch = Class.forName(DISPATCHER_CLASS).getMethod("dispatch",
                    int.class, String.class, String.class, Throwable.class);
        } catch (Throwable e) {
            dispatch = null;
        }
    }

    @Override
    void print(int priority, String tag, String msg, Throwable tr) {
        if (dispatch != null) {
            try {
                dispatch.invoke(null, priority, tag, msg, tr);
                return;
            } catch (Throwable e) {
                // falls back to logcat below
            }
        }
        super.print(priority, tag, msg, tr);
    }
}
