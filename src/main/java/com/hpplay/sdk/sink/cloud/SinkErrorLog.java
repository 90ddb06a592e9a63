/*
 * Decides when an error code may trigger a log upload, and runs the upload off the calling thread.
 * handleErrorCode throttles by a timestamp kept per error code in the "sink_error" shared
 * preferences and by the last id held in memory, then calls startUploadLog. startUploadLog checks
 * the switch_upload_log preference that SDKConfig writes. On a background runnable it then flushes
 * the log writer, fetches the log file into a cached path and posts it with device and session
 * parameters. The singleton is built lazily from the application context, and releaseInstance
 * drops it, so the next getInstance starts again with lastUploadUrlID cleared.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.logwriter.LogWriter;
import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.store.LogCache;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.MacUtil;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 错误上报单例类
 */
public class SinkErrorLog {
    private static final String TAG = "SinkErrorLog";
    private static SinkErrorLog sInstance;
    /**
     * One day in milliseconds: 60 * 60 * 24 * 1000 = 86,400,000, which fits in an int.
     */
    private static final int LIMIT_REPORT_TIME = 60 * 60 * 24 * 1000;
    /**
     * Held only in memory, so a repeated id is blocked only while this instance lives; the
     * per-code time limit outlasts restarts through preferences.
     */
    private String lastUploadUrlID = null;
    private SharedPreferences preferences;

    private SinkErrorLog(Context context) {
        preferences = context.getSharedPreferences("sink_error", Context.MODE_PRIVATE);
    }

    public synchronized static SinkErrorLog getInstance() {
        if (sInstance == null) {
            sInstance = new SinkErrorLog(Utils.getApplication());
        }
        return sInstance;
    }

    public static void releaseInstance() {
        sInstance = null;
    }

    /**
     * 时间间隔大于LIMIT_REPORT_TIME，且ID和上次不同情况下可以上报
     */
    public void handleErrorCode(String logId, String id) {
        long lastTime = getErrorCode(logId);
        long localTime = System.currentTimeMillis();
        // Both conditions must hold: the id differs from the last uploaded one, and more than a
        // day has passed since this code was saved. A code never seen reads 0, so its time check
        // passes. For example, if a code is saved at time T, the same code with a new id at T plus
        // 23 hours is dropped, and at T plus 25 hours it uploads.
        if (!id.equals(lastUploadUrlID) && System.currentTimeMillis() - lastTime > LIMIT_REPORT_TIME) {
            lastUploadUrlID = id;
            SinkLog.i(TAG, "upload errorCode:" + logId);
            // The time is saved before the upload runs, so a failed upload still blocks this code
            // for a day.
            saveErrorCode(logId, localTime);
            UploadLogBean logBean = new UploadLogBean();
            // This euqid is replaced again inside the runnable, because isDrive is set to true
            // just below.
            logBean.euqid = createEuqid();
            logBean.errorCode = logId;
            logBean.isDrive = true;
            startUploadLog(logBean, id, true);
        }
    }

    /**
     * 上传日志入口,logType用来区分日志类型
     */
    public void startUploadLog(final UploadLogBean logBean, String logType, final boolean notifyUplog) {
        // The default is true, so uploads go ahead unless a config reply has turned
        // switch_upload_log off.
        if (!Preference.getInstance().getBoolean("switch_upload_log", true)) {
            SinkLog.i(TAG, "startUploadLog ignore");
            return;
        }
        SinkLog.i(TAG, "startUploadLog");
        AsyncManager.getInstance().exeRunnable("upLog", new Runnable() {
            @Override
            public void run() {
                Session session = Session.getInstance();
                String zipFilePath = LogCache.getLogOutputFilePath(session.mContext);
                if (TextUtils.isEmpty(zipFilePath)) {
                    SinkLog.i(TAG, "startUploadLog,zipFilePath is null ");
                    return;
                }
                // Driven uploads get a new euqid at run time, so the message and the upload query
                // both carry the id made for this run.
                if (logBean.isDrive) {
                    logBean.euqid = createEuqid();
                }
                // The upload message goes out before the log file is produced and posted, so it is
                // sent even if the upload later fails.
                if (notifyUplog) {
                    PassParser.getInstance().sendUploadLogMessages(logBean);
                }
                // Flushing comes before getLogFile so that buffered log lines are written out
                // before the file at zipFilePath is produced.
                LogWriter.getInstance().flushLogWriter();
                LogWriter.getInstance().getLogFile(zipFilePath);
                Map<String, String> urlParams = new HashMap<>();
                urlParams.put("a", "1001");//appid
                urlParams.put("aid", session.mAppId);//应用厂商id
                urlParams.put("uid", "" + session.getUid());//用户id
                urlParams.put("mac", MacUtil.getMacNoneColon(session.mContext).toUpperCase());//mac地址
                urlParams.put("hid", session.getHid());//哈希id
                urlParams.put("j", Session.getInstance().getModel());//设备型号
                urlParams.put("f", Session.getInstance().getManufacturer());
                urlParams.put("ls", logType);
                urlParams.put("av", Session.getInstance().getAVCName());
                urlParams.put("osv", "" + Build.VERSION.SDK_INT);
                urlParams.put("sdkv", Utils.getAllVersion());
                urlParams.put("appv", "" + Utils.getVersionName(session.mContext));
                urlParams.put("et", "" + logBean.errorCode);
                urlParams.put("eid", logBean.errorId);
                urlParams.put("euqid", logBean.euqid);
                urlParams.put("pn", logBean.telephone);
                urlParams.put("language", Resource.getLanguageDes(session.mContext));//设备语言
                urlParams.put("version", "1.1");

                SinkLog.i(TAG, "uploadLogFile url: " + CloudAPI.sLogUploadRoot + "  zipFilePath: " + zipFilePath);
                BPIFileUtil.uploadLogFile(CloudAPI.sLogUploadRoot, zipFilePath, urlParams, logBean.uploadLogCallback);
            }
        }, null);
    }

    /**
     * Builds "A_" + uid + "_" + current millis, for example "A_42_5000"; two calls in the same
     * millisecond give the same value.
     */
    final String createEuqid() {
        return "A_" + Session.getInstance().getUid() + "_" + System.currentTimeMillis();
    }

    /**
     * 保存错误码到本地
     */
    private void saveErrorCode(String errorCode, long time) {
        // With no preferences nothing is saved and getErrorCode returns 0, so the one-day limit
        // never applies.
        if (preferences != null) {
            preferences.edit().putLong(errorCode, time).apply();
        }
    }

    private long getErrorCode(String errorCode) {
        if (preferences != null) {
            return preferences.getLong(errorCode, 0);
        }
        return 0;
    }
}
