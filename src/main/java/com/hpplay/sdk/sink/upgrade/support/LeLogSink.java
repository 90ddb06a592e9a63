/*
 * Routes SDK log calls to LeLog with the fixed source label "sdk", and turns the file writer
 * (LogWriter) and LeLog tracing on or off together. startAll, stopAll, disableAll and
 * updateLogCollect are the combined switches; updateLogCollect follows the stored log-collect
 * preference. App log lines written through writeLog get a timestamp prefix from a shared static
 * Date and formatter. The logcat collector from setLogcatCollect is handed to LogWriter only when
 * writing starts, so it must be set before enableLogWriter to take effect.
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

public class LeLogSink implements SinkLogger {
  private static final String TAG = "hpplay-java:SWR";
  /**
   * Reused by getTimeStamp on every call instead of allocating a new Date.
   */
  private static Date date = new Date();
  private static SimpleDateFormat dateFormat;
  /**
   * Built with this instance and handed to LeLog when tracing is switched on.
   */
  private ILogCallback logCallback = new LeLogCallback(this);
  private ILogcatCollect logcatCollect;

  static {
    // If the formatter cannot be built, dateFormat stays null and getTimeStamp falls back to "sdk"
    // through its catch.
    try {
      dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());
    } catch (Exception e) {
      Log.w(TAG, e);
    }
  }

  public void setLogcatCollect(ILogcatCollect logcatCollect) {
    this.logcatCollect = logcatCollect;
  }


  /**
   * Stops the file writer and passes a null callback to LeLog.enableTrace.
   */
  public void stopAll() {
    disableLogWriter();
    enableTrace(null);
  }

  /**
   * Starts the writer with the application context and hands logCallback to LeLog.disableTrace.
   */
  public void startAll() {
    enableLogWriter(Utils.getApplication());
    disableTrace(logCallback);
  }

  public void disableAll() {
    disableLogWriter();
    disableTrace(null);
  }

  public void updateLogCollect() {
    // A stored value of 1 turns on the writer and tracing with logCallback; any other value turns
    // off the writer and passes a null callback.
    if (Preference.getInstance().getLogCollect() == 1) {
      enableLogWriter(Utils.getApplication());
      enableTrace(logCallback);
    } else {
      disableLogWriter();
      enableTrace(null);
    }
  }

  public void enableLogWriter(Context context) {
    // When Feature.isTCLAppID() is true the writer never starts.
    if (Feature.isTCLAppID()) {
      return;
    }
    try {
      // A writer that is already collecting is not started twice; if this check throws, the error
      // is logged and startWrite still runs.
      if (LogWriter.getInstance().isStartCollectLog()) {
        Log.w(TAG, "enableLogWriter ignore, is working now");
        return;
      }
    } catch (Exception e) {
      Log.w(TAG, e);
    }
    LogWriter.getInstance().startWrite(LogCache.getLogDir(context), logcatCollect);
  }

  public void disableLogWriter() {
    try {
      LogWriter.getInstance().stopWrite();
    } catch (Exception e) {
      Log.w(TAG, e);
    }
  }

  private void disableTrace(ILogCallback iLogCallback) {
    LeLog.disableTrace(iLogCallback);
  }

  private void enableTrace(ILogCallback iLogCallback) {
    try {
      LeLog.enableTrace(iLogCallback);
    } catch (Exception e) {
      Log.w(TAG, e);
    }
  }

  public void writeLog(String string) {
    // Unlike writeLogSafely, any exception from LogWriter reaches the caller.
    LogWriter.getInstance().writeAppLog(getTimeStamp() + string);
  }

  private void writeLogSafely(String s) {
    try {
      LogWriter.getInstance().writeAppLog(getTimeStamp() + s);
    } catch (Exception e) {
      SinkLog.w(TAG, e);
    }
  }

  public void stopWriter() {
    try {
      LogWriter.getInstance().stopWrite();
    } catch (Exception e) {
      SinkLog.w(TAG, e);
    }
  }

  /**
   * Any formatting failure, including a null formatter, yields "sdk" in place of the timestamp.
   */
  final String getTimeStamp() {
    try {
      date.setTime(System.currentTimeMillis());
      return dateFormat.format(date);
    } catch (Exception e) {
      return "sdk";
    }
  }

  @Override
  public void verbose(String tag, String msg) {
    // Upper-case level methods in the interface map to LeLog's upper-case calls and the plain ones
    // to lower-case calls.
    LeLog.V(tag, "sdk", msg);
  }

  @Override
  public void trace(String tag, String msg) {
    LeLog.v(tag, "sdk", msg);
  }

  @Override
  public void verbose(String tag, String msg, Throwable tr) {
    LeLog.V(tag, "sdk", msg, tr);
  }

  @Override
  public void trace(String tag, String msg, Throwable tr) {
    LeLog.v(tag, "sdk", msg, tr);
  }

  @Override
  public void debugLevel(String string, String string2) {
    LeLog.D(string, "sdk", string2);
  }

  @Override
  public void debug(String string, String string2) {
    LeLog.d(string, "sdk", string2);
  }

  @Override
  public void debugLevel(String string, String string2, Throwable tr) {
    LeLog.D(string, "sdk", string2, tr);
  }

  @Override
  public void debug(String string, String string2, Throwable tr) {
    LeLog.d(string, "sdk", string2, tr);
  }

  /**
   * Both info variants go to LeLog.i; unlike the other levels, there is no separate upper-case
   * call.
   */
  @Override
  public void infoLevel(String string, String string2) {
    LeLog.i(string, "sdk", string2);
  }

  @Override
  public void info(String string, String string2) {
    LeLog.i(string, "sdk", string2);
  }

  @Override
  public void infoLevel(String string, String string2, Throwable tr) {
    LeLog.i(string, "sdk", string2, tr);
  }

  @Override
  public void info(String string, String string2, Throwable tr) {
    LeLog.i(string, "sdk", string2, tr);
  }

  @Override
  public void warnLevel(String string, String string2) {
    LeLog.W(string, "sdk", string2);
  }

  @Override
  public void warn(String string, String string2) {
    LeLog.w(string, "sdk", string2);
  }

  @Override
  public void warnLevel(String string, String string2, Throwable tr) {
    LeLog.W(string, "sdk", string2, tr);
  }

  @Override
  public void warn(String string, String string2, Throwable tr) {
    LeLog.w(string, "sdk", string2, tr);
  }

  /**
   * The throwable-only overloads go to warn calls: verboseLevel to LeLog.W and traceLevel to
   * LeLog.w.
   */
  @Override
  public void verboseLevel(String tag, Throwable tr) {
    LeLog.W(tag, "sdk", tr);
  }

  @Override
  public void traceLevel(String tag, Throwable tr) {
    LeLog.w(tag, "sdk", tr);
  }

  @Override
  public void errorLevel(String string, String string2) {
    LeLog.E(string, "sdk", string2);
  }

  @Override
  public void error(String string, String string2) {
    LeLog.e(string, "sdk", string2);
  }

  @Override
  public void errorLevel(String string, String string2, Throwable tr) {
    LeLog.E(string, "sdk", string2, tr);
  }

  @Override
  public void error(String string, String string2, Throwable tr) {
    LeLog.e(string, "sdk", string2, tr);
  }
}
