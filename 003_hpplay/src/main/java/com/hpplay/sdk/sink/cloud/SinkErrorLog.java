/*
 * Throttles error uploads. reportError drops a message equal to the previous one and any error
 * code already reported within the last 24 hours. It records the time for each code in the
 * "sink_error" SharedPreferences, then builds an UploadLogBean and passes it to startUploadLog.
 * startUploadLog queues an UploadLogTask on AsyncManager unless the "switch_upload_log" preference
 * is false. The last message lives only in memory, so reset() forgets it while the per-code times
 * persist.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class SinkErrorLog {
    private static final String TAG = "SinkErrorLog";
    private static final int ONE_DAY_MS = 24 * 60 * 60 * 1000;
    private static SinkErrorLog instance;
    private SharedPreferences prefs;
    private String lastErrorMessage = null;

    private SinkErrorLog(Context context) {
        prefs = context.getSharedPreferences("sink_error", 0);
    }

    public static synchronized SinkErrorLog getInstance() {
        if (instance == null) {
            instance = new SinkErrorLog(Session.getInstance().mContext);
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    public void reportError(String errorCode, String errorMessage) {
        // An unseen code reads as 0, so its first report always passes the time check.
        // errorMessage must be non-null because equals is called on it.
        long lastReportTime = getErrorTime(errorCode);
        long now = System.currentTimeMillis();

        // Skip repeats of the last message and codes already uploaded within a day
        if (errorMessage.equals(lastErrorMessage) || System.currentTimeMillis() - lastReportTime <= ONE_DAY_MS) {
            return;
        }

        lastErrorMessage = errorMessage;
        SinkLog.i(TAG, "upload errorCode:" + errorCode);
        // The time is saved before the upload is queued. The code therefore stays blocked for a
        // day even when the upload switch is off.
        saveErrorTime(errorCode, now);
        UploadLogBean bean = new UploadLogBean();
        bean.euqid = generateErrorId();
        bean.errorCode = errorCode;
        bean.isDrive = true;
        startUploadLog(bean, errorMessage, true);
    }

    public void startUploadLog(UploadLogBean bean, String errorMessage, boolean promptly) {
        if (!Preference.getInstance().getBoolean("switch_upload_log", true)) {
            SinkLog.i(TAG, "startUploadLog ignore");
        } else {
            SinkLog.i(TAG, "startUploadLog");
            AsyncManager.getInstance().exeRunnable("upLog", new UploadLogTask(this, bean, promptly, errorMessage), null);
        }
    }

    final String generateErrorId() {
        return "A_" + Session.getInstance().getUid() + "_" + System.currentTimeMillis();
    }

    private void saveErrorTime(String errorCode, long time) {
        prefs.edit().putLong(errorCode, time).apply();
    }

    private long getErrorTime(String errorCode) {
        return prefs.getLong(errorCode, 0L);
    }
}
