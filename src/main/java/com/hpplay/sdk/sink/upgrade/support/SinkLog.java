/*
 * Static logging front: at class load it picks one SinkLogger backend and forwards every level
 * call to it. The writer and print-mode controls act only when that backend is a LeLogSink and
 * otherwise do nothing. The backend is LeLogSink when LeLog is on the classpath and the feature
 * product is not 3, else DispatcherSinkLogger when LogDispatcher exists, else DefaultSinkLogger.
 * Upper-case methods map to the backend's Level calls and lower-case ones to the plain calls.
 * onlineLog and online bypass the backend and go straight to LeLog.online.
 */
package com.hpplay.sdk.sink.upgrade.support;

import android.content.Context;
import android.util.Log;

import com.hpplay.common.log.LeLog;
import com.hpplay.logwriter.ILogcatCollect;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.store.Preference;

public class SinkLog {
    public static final String MONITOR_TAG = "monitor, ";
    private static final int LOG_DEFAULT_LEVEL = 0;
    private static final String BUILD_CONFIG_CLASS = "com.hpplay.happyplay.awxm.api.BuildConfig";
    private static int LOG_LEVEL;
    /**
     * -1 means not yet computed; getFeatureProduct caches its first result here.
     */
    private static int FEATURE_PRODUCT = -1;

    private static SinkLogger mSinkLog;

    private static boolean isOpenBusinessMonitor;

    static {
        // The -1 initializer of FEATURE_PRODUCT sits above this block, so it has already run when
        // getFeatureProduct is called here.
        int featureProduct = getFeatureProduct();
        if (ApiSupport.findClassByName("com.hpplay.common.log.LeLog") && featureProduct != 3) {
            mSinkLog = new LeLogSink();
        } else if (ApiSupport.findClassByName("com.hpplay.sdk.sink.logwriter.LogDispatcher")) {
            mSinkLog = new DispatcherSinkLogger();
        } else {
            mSinkLog = new DefaultSinkLogger();
        }
        // Set only here and never changed in this class, so onlineLog always forwards.
        isOpenBusinessMonitor = true;
    }

    public static int getFeatureProduct() {
        if (FEATURE_PRODUCT != -1) {
            return FEATURE_PRODUCT;
        }
        // Set to 0 before the lookup, so a missing BuildConfig class or an unparsable value is
        // cached as 0.
        FEATURE_PRODUCT = 0;
        String ret = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            // The field is read by name through ApiSupport as a string; "3" would become 3 and
            // keep LeLogSink from being chosen.
            ret = ApiSupport.getValueByName(BUILD_CONFIG_CLASS, "FEATURE_PRODUCT", "int");
        }
        if (ret != null) {
            try {
                FEATURE_PRODUCT = Integer.parseInt(ret);
            } catch (Exception e) {
                Log.w("SinkLog", e);
            }
        }
        return FEATURE_PRODUCT;
    }

    public static void setLogcatCollect(ILogcatCollect logcatCollect) {
        if (mSinkLog instanceof LeLogSink) {
            ((LeLogSink) mSinkLog).setLogcatCollect(logcatCollect);
        }
    }

    public static void updateLogPrintMode(int mode) {
        // Mode 1 calls disableAll, 2 stopAll and 3 startAll; any other value, e.g. 0, defers to
        // the stored preference through updateLogCollect.
        switch (mode) {
            case 1:
                if (mSinkLog instanceof LeLogSink) {
                    ((LeLogSink) mSinkLog).disableAll();
                }
                break;
            case 2:
                if (mSinkLog instanceof LeLogSink) {
                    ((LeLogSink) mSinkLog).stopAll();
                }
                break;
            case 3:
                if (mSinkLog instanceof LeLogSink) {
                    ((LeLogSink) mSinkLog).startAll();
                }
                break;
            default:
                if (mSinkLog instanceof LeLogSink) {
                    ((LeLogSink) mSinkLog).updateLogCollect();
                }
                break;
        }
    }

    public static void writeLog(String string) {
        if (mSinkLog instanceof LeLogSink) {
            ((LeLogSink) mSinkLog).writeLog(string);
        }
    }

    public static void enableLogWriter(Context context) {
        if (mSinkLog instanceof LeLogSink) {
            ((LeLogSink) mSinkLog).enableLogWriter(context);
        }

    }

    public static void disableLogWriter() {
        if (mSinkLog instanceof LeLogSink) {
            ((LeLogSink) mSinkLog).disableLogWriter();
        }
    }

    public static void stopWriter() {
        if (mSinkLog instanceof LeLogSink) {
            ((LeLogSink) mSinkLog).stopWriter();
        }
    }
    public static void debug(String tag, String msg) {
        // The log_print_mode preference is read on every call, and only modes 0 and 2 let the
        // message through.
        int mode = Preference.getInstance().getInt("log_print_mode", 0);
        if (mode == 0 || mode == 2) {
            // LOG_LEVEL is never assigned in this class and stays 0, so ConfigControl.isTestBuild
            // decides; the message is sent at info level, not debug.
            if (LOG_LEVEL > 0 || ConfigControl.isTestBuild) {
                mSinkLog.info(tag, msg);
            }
        }
    }

    public static void V(String tag, String string) {
        mSinkLog.verbose(tag, string);
    }

    public static void v(String tag, String string) {
        mSinkLog.trace(tag, string);
    }

    public static void V(String tag, String msg, Throwable th) {
        mSinkLog.verbose(tag, msg, th);
    }

    public static void v(String tag, String msg, Throwable th) {
        mSinkLog.trace(tag, msg, th);
    }

    public static void D(String tag, String string) {
        mSinkLog.debugLevel(tag, string);
    }

    public static void d(String tag, String string) {
        mSinkLog.debug(tag, string);
    }

    public static void D(String tag, String msg, Throwable th) {
        mSinkLog.debugLevel(tag, msg, th);
    }

    public static void d(String tag, String msg, Throwable th) {
        mSinkLog.debug(tag, msg, th);
    }

    public static void I(String tag, String string) {
        mSinkLog.infoLevel(tag, string);
    }

    public static void i(String tag, String string) {
        mSinkLog.info(tag, string);
    }

    public static void I(String tag, String msg, Throwable th) {
        mSinkLog.infoLevel(tag, msg, th);
    }

    public static void i(String tag, String msg, Throwable th) {
        mSinkLog.info(tag, msg, th);
    }

    public static void W(String tag, String string) {
        mSinkLog.warnLevel(tag, string);
    }

    public static void w(String tag, String string) {
        mSinkLog.warn(tag, string);
    }

    public static void W(String tag, String msg, Throwable th) {
        mSinkLog.warnLevel(tag, msg, th);
    }

    public static void w(String tag, String msg, Throwable th) {
        mSinkLog.warn(tag, msg, th);
    }

    /**
     * The throwable-only overloads go to verboseLevel and traceLevel on the backend.
     */
    public static void W(String tag, Throwable th) {
        mSinkLog.verboseLevel(tag, th);
    }

    public static void w(String tag, Throwable th) {
        mSinkLog.traceLevel(tag, th);
    }

    public static void E(String tag, String string) {
        mSinkLog.errorLevel(tag, string);
    }

    public static void e(String tag, String string) {
        mSinkLog.error(tag, string);
    }

    public static void E(String tag, String msg, Throwable th) {
        mSinkLog.errorLevel(tag, msg, th);
    }

    /**
     * Writes an online log with the monitor prefix while business monitoring is on.
     */
    public static void onlineLog(String tag, String key) {
        if (isOpenBusinessMonitor) {
            online(tag, MONITOR_TAG + key);
        }
    }

    public static void e(String tag, String msg, Throwable th) {
        mSinkLog.error(tag, msg, th);
    }

    /**
     * Calls LeLog directly whatever backend was chosen, so LeLog must be on the classpath even
     * where the static block picked another logger.
     */
    public static void online(String tag, String msg) {
        LeLog.online(tag, "sdk", msg);
    }
}
