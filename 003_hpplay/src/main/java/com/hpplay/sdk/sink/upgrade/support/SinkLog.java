/*
 * Static logging facade that chooses one LogBackend when the class loads and forwards every call
 * to it. The static block reads FEATURE_PRODUCT by reflection and picks LogWriterPrinter when
 * LeLog is present and the product is not 3. Otherwise it uses LogDispatcherBackend if that class
 * exists, and AndroidLogBackend as the last choice. The control methods act only when the chosen
 * backend is LogWriterPrinter and are no-ops for the others. Upper-case methods call the backend's
 * primary methods, and lower-case ones call the Secondary variants.
 */
package com.hpplay.sdk.sink.upgrade.support;

import android.content.Context;
import android.util.Log;

import com.hpplay.logwriter.ILogcatCollect;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.store.Preference;

public class SinkLog {
    private static final String BUILD_CONFIG_CLASS = "com.hpplay.happyplay.awxm.api." + "BuildConfig";
    private static LogBackend mSinkLog = null;

    private static final int LOG_DEFAULT_LEVEL = 0;
    private static int LOG_LEVEL = LOG_DEFAULT_LEVEL;

    private static int FEATURE_PRODUCT = -1;

    /**
     * The result is cached. FEATURE_PRODUCT is set to 0 before the lookup, so a missing class, a
     * null value or an unparsable string all leave 0 and reflection is not tried again.
     */
    public static int getFeatureProduct() {
        if (FEATURE_PRODUCT != -1) {
            return FEATURE_PRODUCT;
        }
        FEATURE_PRODUCT = 0;
        String s = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            s = ApiSupport.getValueByName(BUILD_CONFIG_CLASS, "FEATURE_PRODUCT", "int");
        }
        if (s != null) {
            try {
                FEATURE_PRODUCT = Integer.parseInt(s);
            } catch (Exception e) {
                Log.w("SinkLog", e);
            }
        }
        return FEATURE_PRODUCT;
    }

    public static void setLogcatCollect(ILogcatCollect logcatCollect) {
        if (mSinkLog instanceof LogWriterPrinter) {
            ((LogWriterPrinter) mSinkLog).setLogcatCollect(logcatCollect);
        }
    }

    static {
        // This block must stay below the field declarations; initialisers run in textual order, so
        // placing it above would let them reset mSinkLog to null and FEATURE_PRODUCT to -1
        // afterwards.
        int sdkT = getFeatureProduct();
        if (ApiSupport.findClassByName("com.hpplay.common.log.LeLog") && sdkT != 3) {
            mSinkLog = new LogWriterPrinter();
        } else if (ApiSupport.findClassByName("com.hpplay.sdk.sink.logwriter.LogDispatcher")) {
            mSinkLog = new LogDispatcherBackend();
        } else {
            mSinkLog = new AndroidLogBackend();
        }
    }

    /**
     * Mode 1 shuts logging down, 2 resets it, 3 starts it, and any other value reapplies the
     * stored log-collect preference.
     */
    public static void updateLogPrintMode(int mode) {
        switch (mode) {
            case 1:
                if (mSinkLog instanceof LogWriterPrinter) {
                    ((LogWriterPrinter) mSinkLog).shutdownLogging();
                }
                break;
            case 2:
                if (mSinkLog instanceof LogWriterPrinter) {
                    ((LogWriterPrinter) mSinkLog).resetLogging();
                }
                break;
            case 3:
                if (mSinkLog instanceof LogWriterPrinter) {
                    ((LogWriterPrinter) mSinkLog).startLogging();
                }
                break;
            default:
                if (mSinkLog instanceof LogWriterPrinter) {
                    ((LogWriterPrinter) mSinkLog).applyLogCollectPreference();
                }
        }
    }

    public static void writeLog(String message) {
        if (mSinkLog instanceof LogWriterPrinter) {
            ((LogWriterPrinter) mSinkLog).writeAppLog2(message);
        }
    }

    public static void enableLogWriter(Context context) {
        if (mSinkLog instanceof LogWriterPrinter) {
            ((LogWriterPrinter) mSinkLog).startLogWriter(context);
        }
    }

    public static void disableLogWriter() {
        if (mSinkLog instanceof LogWriterPrinter) {
            ((LogWriterPrinter) mSinkLog).stopLogWriter();
        }
    }

    public static void stopWriter() {
        if (mSinkLog instanceof LogWriterPrinter) {
            ((LogWriterPrinter) mSinkLog).stopLogWriterQuietly();
        }
    }

    /**
     * Reads log_print_mode on every call and logs only when it is 0 or 2 and either LOG_LEVEL is
     * above 0 or this is a test build. The message goes out at the secondary info level, not at
     * debug.
     */
    public static void debug(String tag, String msg) {
        int logCollectPref = 0;
        logCollectPref = Preference.getInstance().getInt("log_print_mode",
                logCollectPref);
        if (logCollectPref == 0 ||
                logCollectPref == 2) {
            if (LOG_LEVEL > 0 || ConfigControl.IS_TEST_BUILD) {
                mSinkLog.infoSecondary(tag, msg);
            }
        }
    }

    public static void V(String tag, String msg) {
        mSinkLog.verbose(tag, msg);
    }

    public static void v(String tag, String msg) {
        mSinkLog.verboseSecondary(tag, msg);
    }

    public static void V(String tag, String msg, Throwable throwable) {
        mSinkLog.verbose(tag, msg, throwable);
    }

    public static void v(String tag, String msg, Throwable throwable) {
        mSinkLog.verboseSecondary(tag, msg, throwable);
    }

    public static void D(String tag, String msg) {
        mSinkLog.debug(tag, msg);
    }

    public static void d(String tag, String msg) {
        mSinkLog.debugSecondary(tag, msg);
    }

    public static void D(String tag, String msg, Throwable throwable) {
        mSinkLog.debug(tag, msg, throwable);
    }

    public static void d(String tag, String msg, Throwable throwable) {
        mSinkLog.debugSecondary(tag, msg, throwable);
    }

    public static void I(String tag, String msg) {
        mSinkLog.info(tag, msg);
    }

    public static void i(String tag, String msg) {
        mSinkLog.infoSecondary(tag, msg);
    }

    public static void I(String tag, String msg, Throwable throwable) {
        mSinkLog.info(tag, msg, throwable);
    }

    public static void i(String tag, String msg, Throwable throwable) {
        mSinkLog.infoSecondary(tag, msg, throwable);
    }

    public static void W(String tag, String msg) {
        mSinkLog.warn(tag, msg);
    }

    public static void w(String tag, String msg) {
        mSinkLog.warnSecondary(tag, msg);
    }

    public static void W(String tag, String msg, Throwable throwable) {
        mSinkLog.warn(tag, msg, throwable);
    }

    public static void w(String tag, String msg, Throwable throwable) {
        mSinkLog.warnSecondary(tag, msg, throwable);
    }

    public static void W(String tag, Throwable throwable) {
        mSinkLog.warn(tag, throwable);
    }

    public static void w(String tag, Throwable throwable) {
        mSinkLog.warnSecondary(tag, throwable);
    }

    public static void E(String tag, String msg) {
        mSinkLog.error(tag, msg);
    }

    public static void e(String tag, String msg) {
        mSinkLog.errorSecondary(tag, msg);
    }

    public static void E(String tag, String msg, Throwable throwable) {
        mSinkLog.error(tag, msg, throwable);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        mSinkLog.errorSecondary(tag, msg, throwable);
    }
}
