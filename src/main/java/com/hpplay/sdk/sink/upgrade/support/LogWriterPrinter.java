/*
 * Bridges the SDK's LogBackend calls to LeLog and controls the LogWriter file writer, which stores
 * logs under LogCache's directory. Each level method forwards the module, the fixed tag "sdk" and
 * the message or throwable to a LeLog method. The upper-case LeLog variants back logVerbose,
 * logDetail, logWarnDetail, logWarnError and logError, plus their throwable forms. The lifecycle
 * methods pair a start or stop of the writer with a LeLog trace call; when collection is on, LeLog
 * is handed a LogCallbackForwarder that writes timestamped lines into LogWriter. Call
 * setLogcatCollect before the writer starts, or startWrite receives null.
 */
package com.hpplay.sdk.sink.upgrade.support;

import android.content.Context;
import android.util.Log;

import com.hpplay.common.log.ILogCallback;
import com.hpplay.common.log.LeLog;
import com.hpplay.logwriter.ILogcatCollect;
import com.hpplay.logwriter.LogWriter;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.store.LogCache;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogWriterPrinter implements LogBackend {
    /**
     * Passed to LogWriter.startWrite each time the writer starts. It stays null unless
     * setLogcatCollect has been called.
     */
    private ILogcatCollect logcatCollect;

    public void setLogcatCollect(ILogcatCollect logcatCollect) {
        this.logcatCollect = logcatCollect;
    }

    /**
     * Stops the writer and hands LeLog a null trace callback, so the forwarder is not registered.
     */
    public void resetLogging() {
        stopLogWriter();
        enableTrace(null);
    }

    /**
     * Starts the writer for the application context and passes the forwarder to
     * LeLog.disableTrace. Unlike enableTrace, that call has no try/catch, so an exception from
     * LeLog reaches the caller.
     */
    public void startLogging() {
        startLogWriter(Utils.getApplication());
        disableTrace(callback);
    }

    public void shutdownLogging() {
        stopLogWriter();
        disableTrace(null);
    }

    public void applyLogCollectPreference() {
        // A stored value of 1 turns collection on. Any other value, such as 0, stops the writer
        // and hands LeLog a null callback.
        if (Preference.getInstance().getLogCollect() == 1) {
            startLogWriter(Utils.getApplication());
            enableTrace(callback);
        } else {
            stopLogWriter();
            enableTrace(null);
        }
    }


    private static final String TAG = "sinksdk-java:SWR";
    /**
     * Created once per printer and reused for every enable and disable call, so LeLog always
     * receives the same forwarder instance.
     */
    private ILogCallback callback = new LogCallbackForwarder(this);


    /**
     * Returns early for app IDs matched by the Feature check. It also returns early when LogWriter
     * reports it is already collecting, so a second start does not restart it. If that status
     * check throws, the exception is logged and startWrite still runs.
     */
    public void startLogWriter(Context context) {
        if (Feature.isTCLAppID()) {
            return;
        }
        try {
            if (LogWriter.getInstance().isStartCollectLog()) {
                Log.w(TAG, "enableLogWriter ignore, is working now");
                return;
            }
        } catch (Exception e) {
            Log.w(TAG, e);
        }
        String logDir = LogCache.getLogDir(context);
        LogWriter.getInstance().startWrite(logDir, logcatCollect);
    }


    public void stopLogWriter() {
        try {
            LogWriter.getInstance().stopWrite();
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }


    private void disableTrace(ILogCallback callback) {
        LeLog.disableTrace(callback);
    }

    private void enableTrace(ILogCallback callback) {
        try {
            LeLog.enableTrace(callback);
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    /**
     * Unlike writeAppLogQuietly, this method lets exceptions from LogWriter propagate to the
     * caller.
     */
    public void writeAppLog2(String logStr) {
        LogWriter.getInstance().writeAppLog(getTimestamp() + logStr);
    }

    private void writeAppLogQuietly(String logStr) {
        try {
            LogWriter.getInstance().writeAppLog(getTimestamp() + logStr);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }


    /**
     * Behaves like stopLogWriter, except that a failure is logged through SinkLog instead of
     * android.util.Log.
     */
    public void stopLogWriterQuietly() {
        try {
            LogWriter.getInstance().stopWrite();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }


    /**
     * Built once in the static initializer. If construction fails it stays null, and getTimestamp
     * then falls back to "sdk".
     */
    private static SimpleDateFormat dateFormat = null;

    static {
        try {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS",
                    Locale.getDefault());
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    /**
     * A single Date shared by every instance and call, set to the current time at the start of
     * each getTimestamp call.
     */
    private static Date date = new Date();

    /**
     * Package-private so LogCallbackForwarder can use it. Produces text in the pattern "yyyy-MM-dd
     * HH:mm:ss:SSS", with milliseconds after a colon; callers append the message with no
     * separator. Any exception, including one from a null format, yields the literal "sdk".
     */
    final String getTimestamp() {
        String ret = "sdk";
        try {
            date.setTime(System.currentTimeMillis());
            ret = dateFormat.format(date);
        } catch (Exception e) {
        }
        return ret;
    }


    @Override
    public void logVerbose(String module, String msg) {
        LeLog.V(module, "sdk", msg);
    }

    @Override
    public void logTrace(String module, String msg) {
        LeLog.v(module, "sdk", msg);
    }

    @Override
    public void logVerboseWithThrowable(String module, String msg,
                                        Throwable throwable) {
        LeLog.V(module, "sdk", msg, throwable);
    }

    @Override
    public void logTraceWithThrowable(String module, String msg,
                                      Throwable throwable) {
        LeLog.v(module, "sdk", msg, throwable);
    }

    @Override
    public void logDetail(String module, String msg) {
        LeLog.D(module, "sdk", msg);
    }

    @Override
    public void logDebug(String module, String msg) {
        LeLog.d(module, "sdk", msg);
    }

    @Override
    public void logDetailWithThrowable(String module, String msg,
                                       Throwable throwable) {
        LeLog.D(module, "sdk", msg, throwable);
    }

    @Override
    public void logDebugWithThrowable(String module, String msg,
                                      Throwable throwable) {
        LeLog.d(module, "sdk", msg, throwable);
    }

    @Override
    public void logOnline(String module, String msg) {
        // logOnline and logOnlineInfo both call LeLog.online, so the two cannot be told apart
        // after this point.
        LeLog.online(module, "sdk", msg);
    }

    @Override
    public void logOnlineInfo(String module, String msg) {
        LeLog.online(module, "sdk", msg);
    }

    @Override
    public void logOnlineWithThrowable(String module, String msg,
                                       Throwable throwable) {
        LeLog.online(module, "sdk", msg, throwable);
    }

    @Override
    public void logOnlineInfoWithThrowable(String module, String msg,
                                           Throwable throwable) {
        LeLog.online(module, "sdk", msg, throwable);
    }

    @Override
    public void logWarnDetail(String module, String msg) {
        LeLog.W(module, "sdk", msg);
    }

    @Override
    public void logWarn(String module, String msg) {
        LeLog.w(module, "sdk", msg);
    }

    @Override
    public void logWarnDetailWithThrowable(String module, String msg,
                                           Throwable throwable) {
        LeLog.W(module, "sdk", msg, throwable);
    }

    @Override
    public void logWarnWithThrowable(String module, String msg,
                                     Throwable throwable) {
        LeLog.w(module, "sdk", msg, throwable);
    }

    @Override
    public void logWarnError(String module, Throwable throwable) {
        // The throwable-only form passes no message, just the module, the tag and the throwable.
        LeLog.W(module, "sdk", throwable);
    }

    @Override
    public void logWarnErrorQuiet(String module, Throwable throwable) {
        LeLog.w(module, "sdk", throwable);
    }

    @Override
    public void logError(String module, String msg) {
        LeLog.E(module, "sdk", msg);
    }

    @Override
    public void logErrorLevel(String module, String msg) {
        LeLog.e(module, "sdk", msg);
    }

    @Override
    public void logErrorWithThrowable(String module, String msg,
                                      Throwable throwable) {
        LeLog.E(module, "sdk", msg, throwable);
    }

    @Override
    public void logErrorLevelWithThrowable(String module, String msg,
                                           Throwable throwable) {
        LeLog.e(module, "sdk", msg, throwable);
    }

}
